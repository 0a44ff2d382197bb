/*
 * Draws one numbered tile on the board. value picks the tile image, and also a font by its number
 * of digits. The inherited position holds the grid column and row. The tile is placed at 30 and
 * 230 pixels plus the column and row each times the image width, and the number is centred on it.
 */
package unnamed;

import com.taltavik.platform.SpriteImage;

import javax.microedition.lcdui.Graphics;

final class Tile extends TileBase
{
    private SpriteImage tileImage;
    /**
     * Face value of the tile. draw reads it on every call, so a new value changes the image and
     * text on the next frame.
     */
    public int value;

    Tile(final int column, final int row, final int value) {
        super();
        position = new Point(column, row);
        this.value = value;
    }

    public final void draw(final Graphics graphics) {
        switch (this.value) {
            case 2: {
                this.tileImage = GameImages.tile2;
                break;
            }
            case 4: {
                this.tileImage = GameImages.tile4;
                break;
            }
            case 8: {
                this.tileImage = GameImages.tile8;
                break;
            }
            case 16: {
                this.tileImage = GameImages.tile16;
                break;
            }
            case 32: {
                this.tileImage = GameImages.tile32;
                break;
            }
            case 64: {
                this.tileImage = GameImages.tile64;
                break;
            }
            case 128: {
                this.tileImage = GameImages.tile128;
                break;
            }
            case 256: {
                this.tileImage = GameImages.tile256;
                break;
            }
            case 512: {
                this.tileImage = GameImages.tile512;
                break;
            }
            case 1024: {
                this.tileImage = GameImages.tile1024;
                break;
            }
            case 2048: {
                this.tileImage = GameImages.tile2048;
                break;
            }
            // Values from 4096 to 65536 all share one image, and the number drawn on top tells
            // them apart.
            case 4096:
            case 8192:
            case 16384:
            case 32768:
            case 65536: {
                this.tileImage = GameImages.tileMore;
                break;
            }
            default: {
                this.tileImage = null;
                break;
            }
        }
        // For example, column 2 with a 100-pixel tile gives x = 2 * 100 + 30 = 230, and row 1
        // gives y = 100 + 230 = 330.
        SpriteImage.drawImage(graphics, this.tileImage, position.x * this.tileImage.getWidth() + 30, position.y * this.tileImage.getWidth() + 230);
        Font font = null;
        // The font is chosen by how many digits the value has.
        switch (this.value) {
            case 2:
            case 4:
            case 8:
                font = GameSettings.oneDigitFont;
                break;
            case 16:
            case 32:
            case 64 :
                font = GameSettings.twoDigitFont;
                break;
            case 128:
            case 256:
            case 512:
                font = GameSettings.threeDigitFont;
                break;
            case 1024:
            case 2048:
            case 4096:
            case 8192:
                font = GameSettings.fourDigitFont;
                break;
            case 16384:
            case 32768:
            case 65536:
                font = GameSettings.fiveDigitFont;
                break;
        }
        // The text is centred by taking half its width from the tile's centre, and textY is raised
        // 5 pixels when drawn.
        final int textX = position.x * this.tileImage.getWidth() + 30 + this.tileImage.getWidth() / 2 - font.getStringWidth("" + this.value) / 2;
        final int textY = position.y * this.tileImage.getHeight() + 230 + this.tileImage.getWidth() / 2 - font.getHeight() / 2;
        font.drawString("" + this.value, graphics, textX, textY-5);
    }
}
