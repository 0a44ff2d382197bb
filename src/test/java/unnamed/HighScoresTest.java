/*
 * Checks HighScoresScreen against a local ScoreServer run as a child process, which the game
 * reaches because the JVM's HTTP proxy is pointed at it. Each test gets a free local port first.
 * It then opens the table from the main menu and polls the screen's private loaded or failed flag.
 */
package unnamed;

import com.taltavik.platform.Storage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

/**
 * Global hi-scores against the score server stand-in, reached as the game's HTTP proxy.
 */
public final class HighScoresTest
{
    private Process server;
    private int port;

    @Before
    public void pointTheProxyAtAFreePort() throws Exception {
        // Port 0 lets the system pick a free port, and the socket is closed so that the server
        // process can bind that same number.
        final ServerSocket socket = new ServerSocket(0);
        this.port = socket.getLocalPort();
        socket.close();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + this.port);
    }

    @After
    public void stopServer() {
        if (this.server != null) {
            this.server.destroy();
        }
    }

    private void startServer() throws Exception {
        this.server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java", "" + this.port).redirectErrorStream(true).start();
        // Reading one line waits for the server's startup message, so no request is sent before it
        // listens.
        new BufferedReader(new InputStreamReader(this.server.getInputStream())).readLine();
    }

    private static HighScoresScreen openHiScores(final String flag) throws Exception {
        tap(300, 250);
        final HighScoresScreen screen = (HighScoresScreen) GameSettings.screen;
        // The helper polls the named Boolean field until it turns true, because the table request
        // finishes later.
        waitUntil(() -> ((Boolean) field(screen, flag)).booleanValue());
        return screen;
    }

    @Test
    public void tableShowsEachPlayersBestAndTheRank() throws Exception {
        startServer();
        mainMenu();
        Storage.setValue("topName", "Tester");
        Storage.setValue("topScore", "321");
        HighScoresScreen screen = openHiScores("loaded");
        assertEquals("321", ((String[]) field(screen, "scores"))[0]);
        assertEquals("Tester", ((String[]) field(screen, "playerNames"))[0]);
        // Row 1 is empty because the server pads its 30 rows with empty "||" pairs.
        assertEquals("", ((String[]) field(screen, "scores"))[1]);
        assertEquals("1", field(screen, "playerRank"));
        key(-6);
        // a second player with a better score
        Storage.setValue("UUID", "second-player");
        Storage.setValue("topName", "Second");
        Storage.setValue("topScore", "900");
        screen = openHiScores("loaded");
        // Under a new UUID the server ranks 900 first and moves Tester to row 1, so the requesting
        // player's rank is 1.
        assertEquals("900", ((String[]) field(screen, "scores"))[0]);
        assertEquals("Tester", ((String[]) field(screen, "playerNames"))[1]);
        assertEquals("1", field(screen, "playerRank"));
    }

    @Test
    public void failedRequestOffersRetryAndBack() throws Exception {
        mainMenu();
        // No server runs yet, so the request fails. A tap at (20, 620) goes back, and a tap at
        // (340, 620) retries and fails again.
        openHiScores("failed");
        tap(20, 620);
        assertTrue(GameSettings.screen instanceof MainMenu);
        final HighScoresScreen screen = openHiScores("failed");
        tap(340, 620);
        waitUntil(() -> ((Boolean) field(screen, "failed")).booleanValue());
        startServer();
        // With the server now up, -7 retries and the table loads.
        key(-7);
        waitUntil(() -> ((Boolean) field(screen, "loaded")).booleanValue());
        key(-6);
        assertTrue(GameSettings.screen instanceof MainMenu);
    }
}
