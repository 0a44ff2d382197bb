package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A MIDP font with its colour.
 */
final class Font
{
    private final javax.microedition.lcdui.Font font;
    private final int color;

    Font(final int style, final int size, final int color) {
        // Always the proportional face; only style and size vary.
        this.font = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL, style, size);
        this.color = color;
    }

    /**
     * Draws the text with its top left corner at (x, y).
     */
    final void drawString(final String text, final Graphics graphics, final int x, final int y) {
        // Font and colour are set on each call, as the Graphics is shared with other drawing.
        graphics.setFont(this.font);
        graphics.setColor(this.color);
        graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    final int getStringWidth(final String text) {
        return this.font.stringWidth(text);
    }

    /**
     * Line height, the font's leading included.
     */
    final int getHeight() {
        return this.font.getHeight();
    }
}
