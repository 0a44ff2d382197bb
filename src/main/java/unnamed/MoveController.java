package unnamed;

/**
 * The slide in progress and the cells a tile may move to.
 */
final class MoveController
{
    // the direction that slides this frame; it stays set while tiles still move or merge
    static boolean movingLeft;
    static boolean movingRight;
    static boolean movingUp;
    static boolean movingDown;
    // set when a tile moved or merged since the last settled move
    static boolean moved;

    /**
     * All four checks are the same test: a cell is open when no tile sits on it. Bounds are left
     * to the caller.
     */
    final boolean canMoveLeft(final int column, final int row) {
        return tileAt(column, row) == null;
    }

    final boolean canMoveRight(final int column, final int row) {
        return tileAt(column, row) == null;
    }

    final boolean canMoveUp(final int column, final int row) {
        return tileAt(column, row) == null;
    }

    final boolean canMoveDown(final int column, final int row) {
        return tileAt(column, row) == null;
    }

    /**
     * Scans every tile and returns the first at that cell, or null when none is there.
     */
    static Tile tileAt(final int column, final int row) {
        for (int i = 0; i < TileBoard.tiles.size(); ++i) {
            final Tile tile = (Tile) TileBoard.tiles.elementAt(i);
            if (tile.position.x == column && tile.position.y == row) {
                return tile;
            }
        }
        return null;
    }

    static void addScore(final int points) {
        Game2048Screen.score += points;
    }

    /**
     * Ends any slide in progress, whichever direction it was.
     */
    static void clearSlides() {
        movingLeft = false;
        movingRight = false;
        movingUp = false;
        movingDown = false;
    }
}
