/*
 * Loads one image from the suite's resources when constructed, so a missing resource fails at once
 * rather than at draw time. The two static helpers then draw a sprite by its top-left corner, or
 * fill a rectangle in an RGB colour.
 */
package com.taltavik.platform;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image loaded from the suite's resources, drawn from its top left corner.
 */
public final class SpriteImage
{
    private final Image image;

    public SpriteImage(final String path) {
        try {
            // A missing or undecodable resource raises IOException here; it is rethrown unchecked,
            // so the final field is always set and no half-made sprite exists.
            this.image = Image.createImage(path);
        }
        catch (IOException e) {
            throw new RuntimeException("image not found: " + path);
        }
    }

    public final int getWidth() {
        return this.image.getWidth();
    }

    public final int getHeight() {
        return this.image.getHeight();
    }

    public static void drawImage(final Graphics graphics, final SpriteImage image, final int x, final int y) {
        graphics.drawImage(image.image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void fillRect(final Graphics graphics, final int x, final int y, final int width, final int height, final int red, final int green, final int blue) {
        // The colour stays set on the Graphics afterwards, so later draws that set no colour of
        // their own use it too.
        graphics.setColor(red, green, blue);
        graphics.fillRect(x, y, width, height);
    }
}
