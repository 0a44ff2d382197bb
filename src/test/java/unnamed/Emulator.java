package unnamed;

import com.taltavik.platform.GameMIDlet;
import com.taltavik.platform.Storage;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

import static org.junit.Assert.assertTrue;

/**
 * Runs the real MIDlet once in MicroEmulator's headless host, 360x640, and drives its canvas as the
 * phone does.
 */
final class Emulator
{
    // the messages the host shows, among them the urls the game asks the device to open
    static final List<String> messages = new Vector<String>();
    /**
     * The host can start only once in this JVM, so later calls just reset the menu state.
     */
    private static boolean started;

    interface Condition
    {
        boolean holds() throws Exception;
    }

    /**
     * Starts the game the first time, then opens the main menu with sound on and no saved game.
     */
    static void mainMenu() throws Exception {
        if (!started) {
            started = true;
            // The listener is added before the host starts, so messages shown while it starts are
            // caught too.
            Message.addListener((level, title, text, throwable) -> messages.add(text));
            // With the system class loader the MIDlet runs on the very classes these tests read,
            // so GameSettings here is the game's own state.
            Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "360", "640", "com.taltavik.platform.GameMIDlet" });
            // Returns once the MIDlet reaches its main menu, or fails after five seconds.
            waitUntil(() -> GameSettings.screen instanceof MainMenu);
        }
        Storage.setValue("saveStateExist", "false");
        GameSettings.soundOn = true;
        // Screen 22 is the main menu, reopened whatever screen the last test left.
        GameSettings.switchScreen(22);
        Display.getDisplay(GameMIDlet.instance).setCurrent(GameSettings.instance);
        // Cleared last, so only messages caused by the test itself are seen.
        messages.clear();
    }

    /**
     * Opens the game past its help pages, on the given tiles: each {column, row, value}.
     */
    static void game(final int[][] tiles) throws Exception {
        mainMenu();
        // Skips the help pages, so the tap on play goes straight to the board.
        GameSettings.helpShown = true;
        tap(250, 150);
        // Under the game lock, so a frame never draws a half-built board.
        synchronized (GameSettings.lock) {
            TileBoard.tiles.clear();
            for (int i = 0; i < tiles.length; ++i) {
                TileBoard.tiles.addElement(new Tile(tiles[i][0], tiles[i][1], tiles[i][2]));
            }
            Game2048Screen.score = 0;
            // Drops any slide left pending by the tap or by a previous test.
            MoveController.clearSlides();
        }
    }

    static void waitUntil(final Condition condition) throws Exception {
        // Polls every 10 ms for up to five seconds, then fails the test.
        final long deadline = System.currentTimeMillis() + 5000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }

    static void key(final int keyCode) {
        GameSettings.instance.keyPressed(keyCode);
        GameSettings.instance.keyReleased(keyCode);
    }

    static void tap(final int x, final int y) {
        GameSettings.instance.pointerPressed(x, y);
        GameSettings.instance.pointerReleased(x, y);
    }

    static void swipe(final int x, final int y, final int toX, final int toY) {
        GameSettings.instance.pointerPressed(x, y);
        GameSettings.instance.pointerDragged((x + toX) / 2, (y + toY) / 2);
        GameSettings.instance.pointerReleased(toX, toY);
    }

    /**
     * A direction key, then the frames until the slide has settled and the new tile is placed.
     */
    static void move(final int keyCode) throws Exception {
        key(keyCode);
        settle();
    }

    static void settle() throws Exception {
        waitUntil(() -> {
            synchronized (GameSettings.lock) {
                // A move is done only when no direction flag is left and the field named settled
                // is true, read by reflection.
                return !MoveController.movingLeft && !MoveController.movingRight && !MoveController.movingUp && !MoveController.movingDown && ((Boolean) field(Game2048Screen.instance, "settled")).booleanValue();
            }
        });
    }

    static int valueAt(final int column, final int row) {
        final Tile tile = MoveController.tileAt(column, row);
        // An empty cell reads as 0.
        return tile == null ? 0 : tile.value;
    }

    static Displayable shown() {
        return Display.getDisplay(GameMIDlet.instance).getCurrent();
    }

    static Object field(final Object owner, final String name) throws Exception {
        // Only fields declared on the object's own class are found; an inherited one throws
        // NoSuchFieldException.
        final Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static void setField(final Object owner, final String name, final Object value) throws Exception {
        final Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }
}
