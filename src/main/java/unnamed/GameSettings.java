/*
 * Owns the one game canvas and its frame loop. A thread runs the screen's update, then a repaint
 * that renders it, while the platform's event thread delivers key, pointer and visibility events.
 * Both threads take the shared lock, so a screen receives its callbacks one at a time.
 * switchScreen swaps the current screen under that same lock, and the transitioning flag keeps
 * update and render off the half-set screen. The constructor must run before anything reads the
 * fonts, the screen size or the user name, because it sets all of them.
 */
package unnamed;

import com.taltavik.platform.SoundPlayer;
import com.taltavik.platform.Storage;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game canvas and the settings it holds. It runs the frame loop over the current screen and
 * hands it the input, translated into the game's key codes.
 */
public final class GameSettings extends Canvas implements Runnable
{
    // held while a screen runs, so that input and the frame loop never run one at the same time
    public static final Object lock = new Object();
    /**
     * The loop checks this once per frame, so clearing it ends the loop after the frame in
     * progress.
     */
    public static boolean running = true;
    static GameSettings instance;
    static boolean soundOn = true;
    static boolean helpShown;
    static String userName;
    static SoundPlayer clickSound;
    static Font font;
    static Font headingFont;
    static Font textFont;
    static Font oneDigitFont;
    static Font twoDigitFont;
    static Font threeDigitFont;
    static Font fourDigitFont;
    static Font fiveDigitFont;
    /**
     * Every event handler and the frame loop call this without a null check, so a screen must be
     * set before the loop starts or input arrives.
     */
    static BaseScreen screen;
    /**
     * Where the last pointer press landed; pointerReleased measures the swipe from here.
     */
    private int pressX;
    private int pressY;

    public GameSettings() {
        super();
        GameSettings.instance = this;
        this.setFullScreenMode(true);
        // Read once, after full-screen mode is set; sizeChanged keeps the size current later.
        ScreenInfo.screenWidth = this.getWidth();
        ScreenInfo.screenHeight = this.getHeight();
        font = new Font(javax.microedition.lcdui.Font.STYLE_BOLD, javax.microedition.lcdui.Font.SIZE_LARGE, 0xFFFFFF);
        headingFont = new Font(javax.microedition.lcdui.Font.STYLE_BOLD, javax.microedition.lcdui.Font.SIZE_MEDIUM, 0x5A4A3C);
        textFont = new Font(javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_MEDIUM, 0x3C3A32);
        oneDigitFont = new Font(javax.microedition.lcdui.Font.STYLE_BOLD, javax.microedition.lcdui.Font.SIZE_LARGE, 0x3C3A32);
        // Same object as oneDigitFont, just as fourDigitFont below is threeDigitFont.
        twoDigitFont = oneDigitFont;
        threeDigitFont = new Font(javax.microedition.lcdui.Font.STYLE_BOLD, javax.microedition.lcdui.Font.SIZE_MEDIUM, 0x3C3A32);
        fourDigitFont = threeDigitFont;
        fiveDigitFont = new Font(javax.microedition.lcdui.Font.STYLE_BOLD, javax.microedition.lcdui.Font.SIZE_SMALL, 0x3C3A32);
        clickSound = new SoundPlayer("/audio/click.wav", 1);
        userName = Storage.getValue("topName");
        // On first run no name is stored, so a default is written back and later reads find it.
        if (userName == null) {
            userName = "Player";
            Storage.setValue("topName", userName);
        }
    }

    public final void playSound() {
        clickSound.play();
    }

    /**
     * Unloads the current screen and opens screen id: 21 the game, 22 the main menu, 23 the global
     * hi-scores, 24 the about screen, 25 the game with its help pages first.
     */
    public static void switchScreen(final int id) {
        synchronized (lock) {
            ScreenInfo.transitioning = true;
            if (screen != null) {
                screen.unload();
            }
            // An id outside 21 to 25 matches no case, so screen stays the one that was just
            // unloaded.
            switch (id) {
                case 21:
                    screen = new Game2048Screen();
                    break;
                case 22:
                    screen = new MainMenu();
                    break;
                case 23:
                    screen = new HighScoresScreen();
                    break;
                case 24:
                    screen = new CreditsScreen();
                    break;
                case 25:
                    // Clearing helpShown is the only difference from case 21, so the new game
                    // screen starts with its help pages.
                    helpShown = false;
                    screen = new Game2048Screen();
                    break;
            }
            ScreenInfo.transitioning = false;
        }
    }

    /**
     * The frame loop: about 25 frames a second, each the screen's update, then its render.
     */
    public final void run() {
        while (running) {
            final long frameStart = System.currentTimeMillis();
            synchronized (lock) {
                if (!ScreenInfo.transitioning) {
                    screen.update();
                }
            }
            // The lock was released before this call, because paint takes it on the event thread
            // and serviceRepaints waits for paint. serviceRepaints returns only after paint has
            // run, so each render follows its update.
            this.repaint();
            this.serviceRepaints();
            // The frame budget is 40 ms. A frame that took 15 ms sleeps 25 ms; one that took 50 ms
            // gives a rest of -10, so it sleeps 1 ms and does not catch up.
            final long rest = 40 - (System.currentTimeMillis() - frameStart);
            try {
                Thread.sleep(rest > 0 ? rest : 1);
            }
            catch (InterruptedException e) {
            }
        }
    }

    protected final void paint(final Graphics graphics) {
        synchronized (lock) {
            if (!ScreenInfo.transitioning) {
                screen.render(graphics);
            }
        }
    }

    /**
     * Soft keys give 101 and 102, the game actions FIRE 103, UP 105, LEFT 107, RIGHT 109, DOWN
     * 111, and the keypad 5 110, 2 114, 8 115, 4 116, 6 117.
     */
    private int translateKey(final int keyCode) {
        // Raw codes are checked before game actions. On a device where 2 is also UP, the key
        // therefore yields 114, not 105.
        switch (keyCode) {
            case -6:
                return 101;
            case -7:
                return 102;
            case KEY_NUM5:
                return 110;
            case KEY_NUM2:
                return 114;
            case KEY_NUM8:
                return 115;
            case KEY_NUM4:
                return 116;
            case KEY_NUM6:
                return 117;
        }
        switch (this.getGameAction(keyCode)) {
            case FIRE:
                return 103;
            case UP:
                return 105;
            case LEFT:
                return 107;
            case RIGHT:
                return 109;
            case DOWN:
                return 111;
        }
        // Unmapped codes pass through unchanged, so a screen can receive raw codes, negative ones
        // included.
        return keyCode;
    }

    protected final void keyPressed(final int keyCode) {
        synchronized (lock) {
            // Code -8 goes to goBack untranslated instead of to onKeyPressed, though its release
            // still reaches onKeyReleased as -8.
            if (keyCode == -8) {
                screen.goBack();
            }
            else {
                screen.onKeyPressed(this.translateKey(keyCode));
            }
        }
    }

    protected final void keyReleased(final int keyCode) {
        synchronized (lock) {
            screen.onKeyReleased(this.translateKey(keyCode));
        }
    }

    protected final void keyRepeated(final int keyCode) {
        synchronized (lock) {
            screen.onKeyRepeated(this.translateKey(keyCode));
        }
    }

    protected final void pointerPressed(final int x, final int y) {
        synchronized (lock) {
            this.pressX = x;
            this.pressY = y;
            screen.onPointerPressed(x, y);
        }
    }

    protected final void pointerDragged(final int x, final int y) {
        synchronized (lock) {
            screen.onPointerDragged(x, y);
        }
    }

    /**
     * A release at least 40 pixels from its press is also a swipe along the longer axis: 118
     * left, 119 right, 120 up, 121 down.
     */
    protected final void pointerReleased(final int x, final int y) {
        synchronized (lock) {
            screen.onPointerReleased();
            final int dx = x - this.pressX;
            final int dy = y - this.pressY;
            // A press at (100, 300) released at (40, 320) gives dx = -60 and dy = 20, so it is a
            // left swipe, 118. Equal magnitudes, such as dx = 50 and dy = -50, match neither
            // branch, so no swipe is reported.
            if (Math.abs(dx) >= 40 && Math.abs(dx) > Math.abs(dy)) {
                screen.handleDirectionKey(dx < 0 ? 118 : 119);
            }
            else if (Math.abs(dy) >= 40 && Math.abs(dy) > Math.abs(dx)) {
                screen.handleDirectionKey(dy < 0 ? 120 : 121);
            }
        }
    }

    protected final void hideNotify() {
        synchronized (lock) {
            screen.onHide();
        }
    }

    protected final void sizeChanged(final int width, final int height) {
        // Only the stored size changes; no screen is told or rebuilt here.
        ScreenInfo.screenWidth = width;
        ScreenInfo.screenHeight = height;
    }
}
