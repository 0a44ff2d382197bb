/*
 * Shows a scrolling credits page. Each frame, update moves the text up by scrollSpeed unless a
 * pointer is down, and returns it to the screen bottom once it has passed. render draws the logo
 * and both string arrays from the same scrollY: the first array in GameSettings.headingFont and
 * the second in GameSettings.textFont, each row 1.5 font heights apart and centred horizontally.
 * Dragging moves scrollY by hand. The back button, key code 102 and goBack all switch to screen
 * 22.
 */
package unnamed;

import com.taltavik.platform.SpriteImage;

import javax.microedition.lcdui.Graphics;

final class CreditsScreen extends BaseScreen
{
    private SpriteImage backgroundImage;
    private int scrollY;
    private int lastPointerY;
    private int scrollSpeed;
    private boolean dragging;
    private int dragDistance;
    private SpriteImage backButtonImage;
    private int lineY;
    private SpriteImage[] logoImages;
    private Font smallFont;
    private Font bigFont;
    private String[][] creditsLines;
    private String[][] aboutLines;

    public CreditsScreen() {
        super();
        this.scrollY = 0;
        this.scrollSpeed = 3;
        this.dragging = false;
        this.dragDistance = 0;
        this.logoImages = new SpriteImage[1];
        this.creditsLines = new String[][] { { "" }, { "" }, { "" }, { "" }, { "" }, { "" }, { "2048" }, { "" }, { "" }, { "" }, { "Copyright 2014" }, { "Example Studio" }, { "" }, { "" }, { "Info and Support" }, { "" }, { "" }, { "" }, { "Privacy Policy" }, { "" }, { "" }, { "Disclaimer" }, { "" }, { "" }, { "" }, { "" }, { "" }, { "" }, { "" }, { "" }, { "" }, { "" }, { "" }, { "" }, { "Credits" }, { "" }, { "Project Lead" }, { "" }, { "" }, { "" }, { "Programmer" }, { "" }, { "" }, { "" }, { "Artist" }, { "" }, { "" }, { "" }, { "" }, { "Quality Assurance" }, { "" }, { "" }, { "" }, { "" }, { "" }, { "Thank you" } };
        this.aboutLines = new String[][] { { "" }, { "" }, { "" }, { "" }, { "" }, { "" }, { "" }, { "" }, { "Version 1.0.0" }, { "" }, { "" }, { "" }, { "" }, { "" }, { "" }, { "www.studio.example" }, { "support@studio.example" }, { "" }, { "" }, { "studio.example/privacy" }, { "" }, { "" }, { "This software is provided" }, { "without warranty of any" }, { "kind. Developer will not" }, { "be liable to any damages" }, { "or loss relating to your" }, { "use of this software.Visit" }, { "www.studio.example" }, { "for more details." }, { "" }, { "" }, { "" }, { "" }, { "" }, { "" }, { "" }, { "Alex Morgan" }, { "" }, { "" }, { "" }, { "Jamie Lee" }, { "" }, { "" }, { "" }, { "Chris Taylor" }, { "Jamie Lee" }, { "" }, { "" }, { "" }, { "Chris Taylor" } };
        this.smallFont = GameSettings.headingFont;
        this.bigFont = GameSettings.textFont;
        // Starting at the screen height puts the first rows just below the visible area, so they
        // scroll in from the bottom.
        this.scrollY = ScreenInfo.screenHeight;
        this.backgroundImage = new SpriteImage("/images/backgrounds/defaultBg.png");
        this.logoImages[0] = new SpriteImage("/images/menu_items/company_logo.png");
        this.backButtonImage = new SpriteImage("/images/menu_items/back.png");
    }

    public final void update() {
        if (!this.dragging) {
            this.scrollY -= this.scrollSpeed;
        }
        // restart from the bottom once all lines have scrolled past
        if (this.scrollY <= -(this.creditsLines.length + this.aboutLines.length << 1) / 2 * this.smallFont.getHeight()) {
            this.scrollY = ScreenInfo.screenHeight;
        }
    }

    public final void render(final Graphics graphics) {
        SpriteImage.drawImage(graphics, this.backgroundImage, 0, 0);
        SpriteImage.drawImage(graphics, this.logoImages[0], ScreenInfo.screenWidth / 2 - this.logoImages[0].getWidth() / 2, this.scrollY);
        for (int i = 0; i < this.creditsLines.length; ++i) {
            // Both arrays start at scrollY, so rows with the same index line up only when the two
            // fonts have the same height.
            this.lineY = i * (this.smallFont.getHeight() * 3 / 2) + this.scrollY;
            this.smallFont.drawString(this.creditsLines[i][0], graphics, ScreenInfo.screenWidth / 2 - this.smallFont.getStringWidth(this.creditsLines[i][0]) / 2, this.lineY);
        }
        for (int j = 0; j < this.aboutLines.length; ++j) {
            final int lineTop = j * (this.bigFont.getHeight() * 3 / 2) + this.scrollY;
            this.bigFont.drawString(this.aboutLines[j][0], graphics, ScreenInfo.screenWidth / 2 - this.bigFont.getStringWidth(this.aboutLines[j][0]) / 2, lineTop);
        }
        SpriteImage.drawImage(graphics, this.backButtonImage, ScreenInfo.screenWidth - this.backButtonImage.getWidth(), ScreenInfo.screenHeight - this.backButtonImage.getHeight());
    }

    public final void onKeyPressed(final int keyCode) {
        switch (keyCode) {
            case 102: {
                GameSettings.switchScreen(22);
                break;
            }
        }
    }

    public final void onKeyReleased(final int keyCode) {
    }

    public final void onPointerPressed(int x, int y) {
        // The hit area is twice the back image's width and height, measured from the bottom-right
        // corner where the image is drawn.
        if (x > ScreenInfo.screenWidth - (this.backButtonImage.getWidth() << 1) && x < ScreenInfo.screenWidth && y > ScreenInfo.screenHeight - (this.backButtonImage.getHeight() << 1) && y < ScreenInfo.screenHeight) {
            if(GameSettings.soundOn){
                GameSettings.clickSound.play();
            }
            GameSettings.switchScreen(22);
        }
        // Every press starts a drag, including one on the back button. A drag stops the automatic
        // scrolling in update until onPointerReleased.
        this.lastPointerY = y;
        this.dragging = true;
        this.dragDistance = 0;
    }

    public final void onPointerReleased() {
        this.dragging = false;
    }

    public final void onPointerDragged(final int x, final int y) {
        // Integer division by twice the text font height scales finger travel down. With a height
        // of 20, a 50-pixel move adds 1 and a 30-pixel move adds nothing.
        this.scrollY += (y - this.lastPointerY) / (this.bigFont.getHeight() << 1);
        // While the finger keeps moving further from lastPointerY, the anchor stays put, and each
        // event adds the whole distance again. Once the distance stops growing, the anchor moves
        // to the current y and the distance restarts at 0.
        if (Math.abs(y - this.lastPointerY) > this.dragDistance) {
            this.dragDistance = Math.abs(y - this.lastPointerY);
        }
        else {
            this.lastPointerY = y;
            this.dragDistance = 0;
        }
    }

    public final void onHide() {
    }

    public final void goBack() {
        GameSettings.switchScreen(22);
    }

    public final void onKeyRepeated(final int keyCode) {
    }

    public final void unload() {
        // Only the images are dropped here; the fonts and the text arrays stay referenced.
        this.logoImages[0] = (this.backButtonImage = null);
        this.backgroundImage = null;
    }
}
