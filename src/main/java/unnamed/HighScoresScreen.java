/*
 * Fetches and shows an online high-score table. The constructor makes sure a UUID exists in
 * Storage and starts a ScoreLoaderThread, and startDownload runs this object's run on a new
 * thread. run submits the stored UUID, top name and top score to a web service and parses the
 * reply into scores, playerNames and playerRank. It ends with exactly one of loading, failed and
 * loaded set. render chooses what to draw from those flags, checking loading first. Input offers a
 * way back to screen 22, or a retry after a failure.
 */
package unnamed;

import com.taltavik.platform.Storage;
import com.taltavik.platform.SpriteImage;
import com.taltavik.platform.WebUtils;

import javax.microedition.lcdui.Graphics;

final class HighScoresScreen extends BaseScreen implements Runnable
{
    private SpriteImage backIcon;
    private SpriteImage yesIcon;
    private SpriteImage noIcon;
    private SpriteImage backgroundImage;
    private boolean failed;
    private boolean loading;
    private boolean loaded;
    /**
     * Has room for 50 entries, of which parseScores fills the first 30.
     */
    private String[] scores;
    private String[] playerNames;
    private String playerRank;
    private Point yesPos;

    HighScoresScreen() {
        super();
        this.backIcon = new SpriteImage("/images/menu_items/back.png");
        this.yesIcon = new SpriteImage("/images/menu_items/yes.png");
        this.noIcon = new SpriteImage("/images/menu_items/no.png");
        this.backgroundImage = new SpriteImage("/images/backgrounds/defaultBg.png");
        this.failed = false;
        this.loading = true;
        this.loaded = false;
        this.scores = new String[50];
        this.playerNames = new String[50];
        this.playerRank = "NA";
        // The UUID is created before the loader starts, because run sends the stored UUID with
        // each request.
        if (Storage.getValue("UUID") == null) {
            ScreenInfo.createUuid();
        }
        new ScoreLoaderThread(this).start();
        // The yes icon sits in the bottom-right corner. onPointerPressed tests retry taps against
        // that corner using the back icon's size.
        this.yesPos = new Point(ScreenInfo.screenWidth - this.yesIcon.getWidth(), ScreenInfo.screenHeight - this.yesIcon.getHeight());
    }

    public final void update() {
    }

    public final void render(final Graphics graphics) {
        SpriteImage.fillRect(graphics, 0, 0, ScreenInfo.screenWidth, ScreenInfo.screenHeight, 250, 235, 219);
        GameSettings.textFont.drawString("Global Hi-Scores", graphics, ScreenInfo.screenWidth / 2 - GameSettings.textFont.getStringWidth("Global Hi-Scores") / 2, ScreenInfo.screenHeight / 30);
        if (this.loading) {
            GameSettings.textFont.drawString("Loading", graphics, ScreenInfo.screenWidth / 2 - GameSettings.textFont.getStringWidth("Loading") / 2, ScreenInfo.screenHeight / 2 - GameSettings.textFont.getHeight() / 2);
            SpriteImage.drawImage(graphics, this.backIcon, 0, ScreenInfo.screenHeight - this.backIcon.getHeight());
        }
        else if (this.failed) {
            final String s = "Connection failed. Retry?";
            GameSettings.textFont.drawString(s, graphics, ScreenInfo.screenWidth / 2 - GameSettings.textFont.getStringWidth(s) / 2, ScreenInfo.screenHeight / 2);
            SpriteImage.drawImage(graphics, this.noIcon, 0, ScreenInfo.screenHeight - this.noIcon.getHeight());
            SpriteImage.drawImage(graphics, this.yesIcon, this.yesPos.x, this.yesPos.y);
        }
        else if (this.loaded) {
            SpriteImage.drawImage(graphics, this.backIcon, 0, ScreenInfo.screenHeight - this.backIcon.getHeight());
            // Only the first 28 of the 30 parsed entries are drawn, 20 pixels apart from y = 45,
            // in fixed columns for rank, score and name.
            for (int i = 0; i < 28; ++i) {
                GameSettings.textFont.drawString((i + 1) + ".", graphics, 50, 45 + i * 20);
                GameSettings.textFont.drawString(this.scores[i], graphics, 85, 45 + i * 20);
                GameSettings.textFont.drawString(this.playerNames[i], graphics, 240, 45 + i * 20);
            }
            GameSettings.textFont.drawString("Your rank: " + this.playerRank, graphics, ScreenInfo.screenWidth / 2 - GameSettings.textFont.getStringWidth("Your rank: " + this.playerRank) / 2, ScreenInfo.screenHeight - (GameSettings.textFont.getHeight() << 1));
        }
    }

    public final void onKeyPressed(final int keyCode) {
        // Key code 101 leaves for screen 22 in every state and returns, so the failed-state switch
        // below only acts on 102.
        if (keyCode == 101) {
            GameSettings.switchScreen(22);
            return;
        }
        if (this.failed) {
            switch (keyCode) {
                case 102: {
                    this.retryDownload();
                    break;
                }
                case 101: {
                    exitWithSound();
                    break;
                }
            }
        }
    }

    public final void onKeyReleased(final int keyCode) {
    }

    public final void onPointerPressed(final int x, final int y) {
        // The back area is checked first and works in every state. In the failed state, the no
        // icon is drawn in this same corner.
        if (x > 0 && x < this.backIcon.getWidth() && y > ScreenInfo.screenHeight - this.backIcon.getHeight() && y < ScreenInfo.screenHeight) {
            HighScoresScreen.exitWithSound();
        }
        else if (this.failed && x > ScreenInfo.screenWidth - this.backIcon.getWidth() && x < ScreenInfo.screenWidth && y > ScreenInfo.screenHeight - this.backIcon.getHeight() && y < ScreenInfo.screenHeight) {
            this.retryDownload();
        }
    }

    public final void onPointerReleased() {
    }

    public final void onPointerDragged(final int x, final int y) {
    }

    private static void exitWithSound() {
        if(GameSettings.soundOn){
            GameSettings.clickSound.play();
        }
        GameSettings.switchScreen(22);
        System.out.println("Back...");
    }

    /**
     * startDownload sets the flags before the thread starts, so a quick failure is not overwritten.
     */
    private void retryDownload() {
        if(GameSettings.soundOn){
            GameSettings.clickSound.play();
        }
        this.startDownload();
        System.out.println("Retry...");
    }

    public final void onHide() {
    }

    public final void goBack() {
        GameSettings.switchScreen(22);
    }

    public final void onKeyRepeated(final int keyCode) {
    }

    /**
     * The flags go back to the loading state and the score arrays are dropped.
     */
    public final void unload() {
        this.backIcon = null;
        this.yesIcon = null;
        this.failed = false;
        this.loading = true;
        this.loaded = false;
        this.scores = null;
        this.playerNames = null;
        this.playerRank = "NA";
    }

    public final void startDownload() {
        this.failed = false;
        this.loaded = false;
        this.loading = true;
        final Thread thread = new Thread(this);
        thread.start();
    }

    public final void run() {
        System.out.println("Download...");
        System.out.println("UUID " + Storage.getValue("UUID"));
        System.out.println("name : " + Storage.getValue("topName"));
        System.out.println("score : " + Storage.getValue("topScore"));
        // A null response ends in the failed state, as does any exception thrown while parsing.
        final String response = WebUtils.submitScore("http://www.studio.example/scores/Game2048.php", Storage.getValue("UUID"), Storage.getValue("topName"), Storage.getValue("topScore"));
        try {
            if (response != null) {
                this.parseScores(response);
            }
            else {
                this.failed = true;
                this.loading = false;
                this.loaded = false;
            }
        }
        catch (Exception ex) {
            this.failed = true;
            this.loading = false;
            this.loaded = false;
        }
        // Reached only when neither branch above set failed; the constructor or startDownload
        // cleared it before this run began.
        if (!this.failed) {
            this.loaded = true;
            this.loading = false;
            this.failed = false;
        }
    }

    // The response holds 30 pairs of '|'-terminated fields followed by the rank.
    private void parseScores(final String s) {
        // For example, "120|Ann|96|Bo|" continuing for 30 pairs and then "7|" gives scores[0] =
        // "120", playerNames[0] = "Ann", scores[1] = "96" and playerRank = "7".
        int i = 0;
        for (int j = 0; j < 30; ++j) {
            // A missing '|' makes indexOf return -1, so substring throws and run marks the
            // download failed. Entries filled before that point stay in the arrays.
            this.scores[j] = s.substring(i, s.indexOf("|", i));
            int lastIndex = s.indexOf("|", i) + 1;
            this.playerNames[j] = s.substring(lastIndex, s.indexOf("|", lastIndex));
            i = s.indexOf("|", lastIndex) + 1;
        }
        this.playerRank = s.substring(i, s.indexOf("|", i));
    }
}
