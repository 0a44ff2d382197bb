/*
 * Draws the main menu and turns taps, or key presses on a movable selector, into actions. The hit
 * areas in onPointerPressed are fixed pixel rectangles that match the icon positions set in the
 * constructor. Tapping the more button toggles showingMore. update then slides the help, feedback
 * and about icons left out from under the more button, or back under it, a few pixels per frame.
 * Certain key codes set held flags that update turns into selector movement, and a select key
 * sends the selector position to onPointerPressed.
 */
package unnamed;

import com.taltavik.platform.GameMIDlet;
import com.taltavik.platform.SpriteImage;
import com.taltavik.platform.WebUtils;

import javax.microedition.lcdui.Graphics;

final class MainMenu extends BaseScreen
{
    private SpriteImage aboutIcon;
    private SpriteImage feedbackIcon;
    private SpriteImage helpIcon;
    private SpriteImage moreFlippedIcon;
    private SpriteImage moreIcon;
    private SpriteImage quitIcon;
    private SpriteImage soundOffIcon;
    private SpriteImage backgroundImage;
    private SpriteImage selectorIcon;

    private boolean showingMore;

    private Point helpPos;
    private Point feedbackPos;
    private Point aboutPos;
    private Point soundOffPos;
    private Point morePos;
    private Point quitPos;
    private Point selectorPos;

    /**
     * Number of pixels each sliding icon moves per update.
     */
    private final int animSpeed;
    private boolean upHeld;
    /**
     * Number of pixels the selector moves per update while a direction flag is held.
     */
    private int selectorStep;
    private boolean leftHeld;
    private boolean rightHeld;
    private boolean downHeld;

    public MainMenu() {
        super();
        this.selectorStep = Constants.moveStep;
        this.backgroundImage = new SpriteImage("/images/menu_items/menuBg.png");
        this.aboutIcon = new SpriteImage("/images/menu_items/about.png");
        this.helpIcon = new SpriteImage("/images/menu_items/help.png");
        this.feedbackIcon = new SpriteImage("/images/menu_items/feedback.png");
        this.moreFlippedIcon = new SpriteImage("/images/menu_items/more_flipped.png");
        this.moreIcon = new SpriteImage("/images/menu_items/more.png");
        this.quitIcon = new SpriteImage("/images/menu_items/quit.png");
        this.soundOffIcon = new SpriteImage("/images/menu_items/sound_off.png");
        this.selectorIcon = new SpriteImage("/images/selector.png");
        this.animSpeed = 8;
        // Help, about and feedback start stacked at x 277. They are hidden under the more button
        // because render paints it after them.
        this.morePos = new Point(277, 532);
        this.helpPos = new Point(277, 532);
        this.aboutPos = new Point(277, 532);
        this.feedbackPos = new Point(277, 532);
        this.soundOffPos = new Point(277, 334);
        // Quit sits 5 pixels from the right edge, at a height of 2 percent of the screen width.
        this.quitPos = new Point(ScreenInfo.screenWidth - this.quitIcon.getWidth() - 5, 2 * ScreenInfo.screenWidth / 100);
        this.selectorPos = new Point(ScreenInfo.screenWidth / 2, ScreenInfo.screenHeight / 2);
        System.out.println("sound enabled : " + GameSettings.soundOn );
    }

    public final void update() {
        // The else-if chain moves the selector in only one direction per frame. When several keys
        // are held, left wins over right, up and down.
        if (this.leftHeld) {
            this.selectorPos.x -= this.selectorStep;
            if (this.selectorPos.x < 0) {
                this.selectorPos.x = 0;
            }
        }
        else if (this.rightHeld) {
            this.selectorPos.x += this.selectorStep;
            // The right and bottom limits keep the whole selector image on screen, while the left
            // and top limits clamp only its corner at 0.
            if (this.selectorPos.x >= ScreenInfo.screenWidth - this.selectorIcon.getWidth()) {
                this.selectorPos.x = ScreenInfo.screenWidth - this.selectorIcon.getWidth();
            }
        }
        else if (this.upHeld) {
            this.selectorPos.y -= this.selectorStep;
            if (this.selectorPos.y < 0) {
                this.selectorPos.y = 0;
            }
        }
        else if (this.downHeld) {
            this.selectorPos.y += this.selectorStep;
            if (this.selectorPos.y >= ScreenInfo.screenHeight - this.selectorIcon.getHeight()) {
                this.selectorPos.y = ScreenInfo.screenHeight - this.selectorIcon.getHeight();
            }
        }
        if (this.showingMore) {
            // Steps of 8 do not land on every target. Help goes 277, 269 and so on to 221, then
            // stops at 213; about stops at 93; feedback lands exactly on 157. On the way back each
            // icon adds 8 and reaches 277 exactly from those stops.
            if (this.helpPos.x > 217) {
                this.helpPos.x -= this.animSpeed;
            }
            if (this.feedbackPos.x > 157) {
                this.feedbackPos.x -= this.animSpeed;
            }
            if (this.aboutPos.x > 97) {
                this.aboutPos.x -= this.animSpeed;
            }
        }
        else {
            if (this.helpPos.x < 277) {
                this.helpPos.x += this.animSpeed;
            }
            if (this.feedbackPos.x < 277) {
                this.feedbackPos.x += this.animSpeed;
            }
            if (this.aboutPos.x < 277) {
                this.aboutPos.x += this.animSpeed;
            }
        }
    }

    public final void render(final Graphics graphics) {
        SpriteImage.drawImage(graphics, this.backgroundImage, 0, 0);
        SpriteImage.drawImage(graphics, this.helpIcon, this.helpPos.x, this.helpPos.y);
        SpriteImage.drawImage(graphics, this.feedbackIcon, this.feedbackPos.x, this.feedbackPos.y);
        SpriteImage.drawImage(graphics, this.aboutIcon, this.aboutPos.x, this.aboutPos.y);
        // The sound-off icon covers the sound toggle's hit area only while sound is off.
        if(!GameSettings.soundOn) {
            SpriteImage.drawImage(graphics, this.soundOffIcon,  this.soundOffPos.x,  this.soundOffPos.y);
        }

        if (this.showingMore) {
            SpriteImage.drawImage(graphics, this.moreFlippedIcon, this.morePos.x, this.morePos.y);
        }
        else {
            SpriteImage.drawImage(graphics, this.moreIcon, this.morePos.x, this.morePos.y);
        }
        SpriteImage.drawImage(graphics, this.quitIcon, this.quitPos.x, this.quitPos.y);
        // The selector is drawn only when the device reports no touch support.
        if (!GameMIDlet.instance.isTouchSupported()) {
            SpriteImage.drawImage(graphics, this.selectorIcon, this.selectorPos.x, this.selectorPos.y);
        }
    }


    public final void onKeyPressed(final int keyCode) {
        switch (keyCode) {
            case 109:
            case 117: {
                this.rightHeld = true;
                break;
            }
            case 107:
            case 116: {
                this.leftHeld = true;
                break;
            }
            case 111:
            case 115: {
                this.downHeld = true;
                break;
            }
            case 105:
            case 114: {
                this.upHeld = true;
                break;
            }
            case 110:
            case 103: {
                // the selector acts as a pointer on devices without touch
                this.onPointerPressed(this.selectorPos.x, this.selectorPos.y);
                break;
            }
        }
    }

    public final void onKeyReleased(final int keyCode) {
        switch (keyCode) {
            case 109:
            case 117: {
                this.rightHeld = false;
                break;
            }
            case 107:
            case 116: {
                this.leftHeld = false;
                break;
            }
            case 111:
            case 115: {
                this.downHeld = false;
                break;
            }
            case 105:
            case 114: {
                this.upHeld = false;
                break;
            }
        }
    }

    public final void onPointerPressed(int x, int y) {
        // A tap here leaves for screen 21 and skips every other check.
        if (x > 174 && x < 330 && y > 116 && y < 185) {
            if(GameSettings.soundOn){
                GameSettings.clickSound.play();
            }
            GameSettings.switchScreen(21);
            return;
        }
        // This column matches the more button's x range from 277. Of its four row targets, only
        // the one for screen 23 returns.
        if (x > 277 && x < 277 + 48) {
            if (y > 233 && y < 233 + 50) {
                if(GameSettings.soundOn){
                    GameSettings.clickSound.play();
                }
                GameSettings.switchScreen(23);
                return;
            }
            else if(y > 334 && y < 334 + 48) {
                if(GameSettings.soundOn){
                    GameSettings.clickSound.play();
                }
                // The click plays before the toggle, so it sounds when sound is turned off but not
                // when it is turned on.
                GameSettings.soundOn = !GameSettings.soundOn;
            }
            else if ( y > 433 && y < 433 + 50) {
                if(GameSettings.soundOn){
                    GameSettings.clickSound.play();
                }
                WebUtils.openUrl(Game2048Screen.score, "http://www.facebook.com/ExampleStudio");
            }
            else if (y > 530 && y < 530 + 50) {
                if(GameSettings.soundOn){
                    GameSettings.clickSound.play();
                }
                // There is no return here, so the checks below also run for this tap. The
                // showingMore x ranges all end before 277, so none of them match it.
                showingMore = !showingMore;
            }
        }
        // These areas use the slide targets 217, 157 and 97, not the icons' current positions.
        // They respond as soon as showingMore is set, even while the icons are still moving.
        if (showingMore && y > 530 && y < 530 + 50) {
            if (x > 217 && x < 217 + 48) {
                if(GameSettings.soundOn){
                    GameSettings.clickSound.play();
                }
                GameSettings.switchScreen(25);
                return;
            }
            if (x > 157 && x < 157 + 47) {
                if(GameSettings.soundOn){
                    GameSettings.clickSound.play();
                }
                GameMIDlet.instance.showFeedbackForm();
            }
            else if (x > 97 && x < 97 + 48) {
                if(GameSettings.soundOn){
                    GameSettings.clickSound.play();
                }
                GameSettings.switchScreen(24);
                return;
            }
        }
        // The quit area is six times the quit icon's size, measured from the top-right corner. It
        // is tested for every tap that has not returned above.
        if (x > ScreenInfo.screenWidth - 6 * this.quitIcon.getWidth() && x < ScreenInfo.screenWidth && y > 0 && y < 6 * this.quitIcon.getHeight()) {
            if(GameSettings.soundOn){
                GameSettings.clickSound.play();
            }
            GameMIDlet.instance.showHouseAd();
        }
    }

    public final void onPointerDragged(int x, int y) {
    }

    public final void onPointerReleased() {
    }

    /**
     * Going back from the main menu shows the house ad, the same action as the quit area.
     */
    public final void goBack(){
        GameMIDlet.instance.showHouseAd();
    }

    public final void onHide() {
    }

    public final void onKeyRepeated(final int keyCode) {
    }

    public final void unload() {
        this.backgroundImage = null;
        this.soundOffIcon = null;
        this.quitIcon = null;
        this.moreFlippedIcon = null;
        this.helpIcon = null;
        this.moreIcon = null;
        this.feedbackIcon = null;
        this.aboutIcon = null;
    }
}
