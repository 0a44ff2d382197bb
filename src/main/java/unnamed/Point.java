/*
 * A mutable pair of ints that callers change in place.
 */
package unnamed;

final class Point
{
    int x;
    int y;

    Point(final int x, final int y) {
        this.x = x;
        this.y = y;
    }
}
