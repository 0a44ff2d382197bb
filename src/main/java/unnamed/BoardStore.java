package unnamed;

import com.taltavik.platform.Storage;

import java.util.Random;

/**
 * Places the new tiles and keeps the board and score in storage for the next time the game opens.
 */
final class BoardStore
{
    private static final Random random = new Random();

    /**
     * A new game: two tiles on random free cells of the emptied board.
     */
    static void load(final int columns, final int rows, final MoveController controller) {
        // Only free cells are filled; clearing the board is up to the caller.
        addTile(columns, rows);
        addTile(columns, rows);
    }

    /**
     * Called once each move has settled: a move that changed the board gets one new tile. Then the
     * board and score are written under the keys the Game2048Screen constructor reads back.
     */
    static void save(final int columns, final int rows, final MoveController controller) {
        if (MoveController.moved) {
            addTile(columns, rows);
            MoveController.moved = false;
        }
        // Every slot up to columns * rows is written; a slot past the last tile gets "x" in cardX,
        // so stale tiles from an earlier, fuller save are overwritten.
        for (int slot = 0; slot < columns * rows; ++slot) {
            if (slot < TileBoard.tiles.size()) {
                final Tile tile = (Tile) TileBoard.tiles.elementAt(slot);
                Storage.setValue("cardX" + slot, tile.position.x + "");
                Storage.setValue("cardY" + slot, tile.position.y + "");
                Storage.setValue("cardDigit" + slot, tile.value + "");
            }
            else {
                Storage.setValue("cardX" + slot, "x");
            }
        }
        Storage.setValue("saveState_playerScore", Game2048Screen.score + "");
        // Written last, so the flag is set only after the board and score.
        Storage.setValue("saveStateExist", "true");
    }

    /**
     * Puts a 2, or one time in ten a 4, on a random free cell; a full board gets none.
     */
    private static void addTile(final int columns, final int rows) {
        if (TileBoard.tiles.size() >= columns * rows) {
            return;
        }
        // free picks one of the empty cells by index: with 16 cells and 14 tiles it is 0 or 1, and
        // the loop counts free cells down to it.
        int free = random.nextInt(columns * rows - TileBoard.tiles.size());
        for (int cell = 0; cell < columns * rows; ++cell) {
            if (MoveController.tileAt(cell % columns, cell / columns) == null && free-- == 0) {
                TileBoard.tiles.addElement(new Tile(cell % columns, cell / columns, random.nextInt(10) == 0 ? 4 : 2));
                return;
            }
        }
    }
}
