package unnamed;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

import static unnamed.Emulator.*;

/**
 * Closing the game ends the MIDlet, so it runs in a JVM of its own.
 */
public final class QuitTest
{
    @Test
    public void quitIconShowsTheHouseAdThenCloses() throws Exception {
        mainMenu();
        tap(340, 40);
        waitUntil(() -> shown() instanceof Alert);
        // The running flag turns false once the game has closed, after the Alert.
        waitUntil(() -> !GameSettings.running);
    }
}
