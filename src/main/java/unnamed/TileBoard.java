/*
 * Shared static list of the board's tiles, drawn in list order, so later tiles paint over earlier
 * ones.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The tiles on the board.
 */
final class TileBoard
{
    static final Vector tiles = new Vector();

    static void draw(final Graphics graphics) {
        // Each element must be a TileBase, or the cast throws.
        for (int i = 0; i < tiles.size(); ++i) {
            ((TileBase) tiles.elementAt(i)).draw(graphics);
        }
    }
}
