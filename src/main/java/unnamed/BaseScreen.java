package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen of the game. The canvas calls update and render each frame and hands on the input.
 */
abstract class BaseScreen
{
    public abstract void update();

    public abstract void render(Graphics graphics);

    /**
     * Codes arrive translated by the canvas; unmapped keys come as the device gave them.
     */
    public abstract void onKeyPressed(int keyCode);

    public abstract void onKeyReleased(int keyCode);

    public void onKeyRepeated(int keyCode) {
    }

    public abstract void onPointerPressed(int x, int y);

    public void onPointerDragged(int x, int y) {
    }

    public abstract void onPointerReleased();

    public abstract void onHide();

    /**
     * Called for key -8, which never reaches onKeyPressed.
     */
    public abstract void goBack();

    /**
     * Called by switchScreen before the next screen is built.
     */
    public abstract void unload();

    /**
     * A swipe: 118 left, 119 right, 120 up, 121 down.
     */
    public void handleDirectionKey(int keyCode) {
    }
}
