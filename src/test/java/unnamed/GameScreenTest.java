/*
 * Drives Game2048Screen through the Emulator helpers, which press keys, tap and swipe at screen
 * coordinates, and then reads the static game state back. Boards are built with game() from {x, y,
 * value} triples, in the same column and row order that valueAt takes. Each move is checked by the
 * cells, tile count and score it leaves. The tests cover the first-run help pages, sliding and
 * merging in each direction, the saved game, the restart and quit dialogs, reaching 2048, and a
 * board with no legal move.
 */
package unnamed;

import com.taltavik.platform.GameMIDlet;
import com.taltavik.platform.Storage;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

public final class GameScreenTest
{
    @Test
    public void firstPlayShowsTheHelpPagesThenTheBoard() throws Exception {
        mainMenu();
        // Clearing the flag makes the game open on the help pages before the board.
        GameSettings.helpShown = false;
        tap(250, 150);
        assertTrue(GameSettings.screen instanceof Game2048Screen);
        // back on page 1 stays there, so four steps on reach page 3
        key(-6);
        key(-7);
        tap(20, 620);
        key(-7);
        tap(340, 620);
        // The help pages stay open through these steps, and one more -7 leaves them for state 10
        // with a fresh board of two tiles.
        assertEquals(16, Game2048Screen.state);
        key(-7);
        assertEquals(10, Game2048Screen.state);
        assertEquals(2, TileBoard.tiles.size());
    }

    @Test
    public void eachDirectionPacksItsLineAndMergesEachTileOnce() throws Exception {
        // 2 2 2 2 becomes 4 4 at the leading edge, not 4 _ 4 _ and not 8
        final int[][] keysAndEdges = { { -3, 0, 0, 1, 0 }, { Canvas.KEY_NUM6, 3, 0, 2, 0 }, { -1, 0, 0, 0, 1 }, { Canvas.KEY_NUM8, 0, 3, 0, 2 } };
        for (int i = 0; i < keysAndEdges.length; ++i) {
            // The first two cases lay the four 2s along row 0, and the last two lay them down
            // column 0.
            final boolean row = i < 2;
            game(new int[][] { { 0, 0, 2 }, { row ? 1 : 0, row ? 0 : 1, 2 }, { row ? 2 : 0, row ? 0 : 2, 2 }, { row ? 3 : 0, row ? 0 : 3, 2 } });
            move(keysAndEdges[i][0]);
            // Each row of keysAndEdges holds a key and the two cells nearest the edge it moves
            // toward. For example, -3 expects 4s at (0,0) and (1,0), and KEY_NUM6 expects them at
            // (3,0) and (2,0).
            assertEquals(4, valueAt(keysAndEdges[i][1], keysAndEdges[i][2]));
            assertEquals(4, valueAt(keysAndEdges[i][3], keysAndEdges[i][4]));
            assertEquals("two merged tiles and one new", 3, TileBoard.tiles.size());
            // A score of 8 is the two merges, 4 + 4, while an 8 tile would mean one tile merged
            // twice.
            assertEquals(8, Game2048Screen.score);
        }
    }

    @Test
    public void swipesMoveAndAMoveThatChangesNothingAddsNoTile() throws Exception {
        game(new int[][] { { 1, 0, 2 } });
        GameSettings.soundOn = false;
        // This is a mostly horizontal leftward swipe, dx -200 against dy 10. It slides the 2 from
        // column 1 to column 0, and one new tile appears.
        swipe(300, 400, 100, 410);
        settle();
        assertEquals(2, valueAt(0, 0));
        assertEquals(2, TileBoard.tiles.size());
        // The tiles are replaced while holding GameSettings.lock, so the swap is a single step for
        // any code that synchronizes on that lock.
        synchronized (GameSettings.lock) {
            TileBoard.tiles.removeAllElements();
            TileBoard.tiles.addElement(new Tile(0, 0, 2));
        }
        // The lone tile already sits in the corner, so neither the -3 move nor the upward swipe
        // can shift it, and the count must stay at 1.
        move(-3);
        swipe(180, 300, 180, 250);
        settle();
        assertEquals(1, TileBoard.tiles.size());
        assertEquals("true", Storage.getValue("saveStateExist"));
    }

    @Test
    public void savedGameIsRestoredOnce() throws Exception {
        // Two 8s stacked in column 3 merge under -1 into a 16 at (3,0), giving a score of 16.
        game(new int[][] { { 3, 0, 8 }, { 3, 1, 8 } });
        move(-1);
        final int tiles = TileBoard.tiles.size();
        final Tile first = (Tile) TileBoard.tiles.elementAt(1);
        // Leaving to screen 22 and coming back to 21 must bring back the same tiles and score.
        GameSettings.switchScreen(22);
        GameSettings.switchScreen(21);
        assertEquals(tiles, TileBoard.tiles.size());
        assertEquals(first.value, valueAt(first.position.x, first.position.y));
        assertEquals(16, valueAt(3, 0));
        assertEquals(16, Game2048Screen.score);
        // A second round trip finds no saved game and starts fresh, with two tiles and a score of
        // 0.
        GameSettings.switchScreen(22);
        GameSettings.switchScreen(21);
        assertEquals(2, TileBoard.tiles.size());
        assertEquals(0, Game2048Screen.score);
    }

    @Test
    public void restartAndQuitDialogs() throws Exception {
        Storage.setValue("topScore", "0");
        game(new int[][] { { 0, 0, 2 }, { 1, 0, 4 }, { 2, 0, 8 } });
        Game2048Screen.score = 40;
        // -6 opens state 13 and -7 closes it. A tap at (50, 600) reopens it, and a tap at (70,
        // 370) confirms, which restarts the board.
        key(-6);
        assertEquals(13, Game2048Screen.state);
        key(-7);
        assertEquals(10, Game2048Screen.state);
        tap(50, 600);
        assertEquals(13, Game2048Screen.state);
        tap(70, 370);
        assertEquals(10, Game2048Screen.state);
        assertEquals(0, Game2048Screen.score);
        assertEquals(2, TileBoard.tiles.size());
        // The restart records the 40 points as the top score, because the stored one was 0.
        assertEquals("40", Storage.getValue("topScore"));
        // -7 opens state 12. Either -8 or a tap at (290, 370) dismisses it, while -6 confirms,
        // which returns to MainMenu and shows an Alert.
        key(-7);
        assertEquals(12, Game2048Screen.state);
        key(-8);
        assertEquals(10, Game2048Screen.state);
        tap(320, 600);
        assertEquals(12, Game2048Screen.state);
        swipe(300, 300, 100, 300);
        assertFalse("no slide is queued behind the dialog", MoveController.movingLeft);
        tap(290, 370);
        assertEquals(10, Game2048Screen.state);
        key(-7);
        key(-6);
        assertTrue(GameSettings.screen instanceof MainMenu);
        waitUntil(() -> shown() instanceof Alert);
    }

    @Test
    public void makingTwentyFortyEightOpensTheWonScreen() throws Exception {
        game(new int[][] { { 0, 0, 1024 }, { 1, 0, 1024 } });
        // -3 merges the two 1024s into a 2048 at (0,0), and state 14 follows once the slide ends,
        // hence the wait.
        key(-3);
        waitUntil(() -> Game2048Screen.state == 14);
        assertEquals(2048, Game2048Screen.score);
        // A tap at (180, 390) leaves state 14 and keeps the same board. State 14 is then forced
        // again so that a tap at (180, 460) sends a message carrying the score.
        tap(180, 390);
        assertEquals(10, Game2048Screen.state);
        assertEquals(2048, valueAt(0, 0));
        Game2048Screen.state = 14;
        tap(180, 460);
        waitUntil(() -> !messages.isEmpty());
        assertEquals("http://www.scores.example/fbPost/game2048_score_feed.php?score=2048", messages.get(0).substring(messages.get(0).indexOf("http")));
    }

    @Test
    public void stuckBoardEndsTheGameAndAsksTheNameOnce() throws Exception {
        // Values alternate by the parity of x + y, so every cell is full and no two neighbours
        // match. For example, cell 5 is (1,1) holding 2 and cell 4 is (0,1) holding 4, so no move
        // exists.
        final int[][] stuck = new int[16][];
        for (int cell = 0; cell < 16; ++cell) {
            stuck[cell] = new int[] { cell % 4, cell / 4, (cell % 4 + cell / 4) % 2 == 0 ? 2 : 4 };
        }
        Storage.setValue("topName", "Player");
        GameSettings.userName = "Player";
        Storage.setValue("topScore", "1000");
        game(stuck);
        Game2048Screen.score = 100;
        waitUntil(() -> Game2048Screen.instance.gameOver);
        // A key press after game over shows state 11, and the 100 points leave the stored best of
        // 1000 untouched.
        key(-3);
        assertEquals(11, Game2048Screen.state);
        assertEquals("1000", Storage.getValue("topScore"));
        waitUntil(() -> shown() instanceof TextBox);
        final TextBox prompt = (TextBox) shown();
        // The entered name is cut to its first eight characters, so Alexandra9 is saved as
        // Alexandr.
        prompt.setString("Alexandra9");
        GameMIDlet.instance.commandAction(new Command("OK", Command.OK, 1), prompt);
        waitUntil(() -> shown() instanceof GameSettings);
        assertEquals("Alexandr", Storage.getValue("topName"));
        assertEquals("Alexandr", GameSettings.userName);
        assertEquals("a lower score keeps the best", "1000", Storage.getValue("topScore"));
        tap(180, 530);
        assertEquals("taps in the first two seconds are ignored", 11, Game2048Screen.state);
        Thread.sleep(2000);
        // A tap at (180, 230) asks for the name again, and a single space is not stored, so the
        // previous name stays.
        tap(180, 230);
        waitUntil(() -> shown() instanceof TextBox);
        ((TextBox) shown()).setString(" ");
        GameMIDlet.instance.commandAction(new Command("OK", Command.OK, 1), shown());
        waitUntil(() -> shown() instanceof GameSettings);
        assertEquals("Alexandr", Storage.getValue("topName"));
        // A tap at (180, 530) starts a new game with two tiles and clears the game-over flag.
        tap(180, 530);
        assertEquals(10, Game2048Screen.state);
        assertEquals(2, TileBoard.tiles.size());
        assertFalse(Game2048Screen.instance.gameOver);
    }
}
