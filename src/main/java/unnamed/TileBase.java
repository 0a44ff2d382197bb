package unnamed;

import javax.microedition.lcdui.Graphics;

abstract class TileBase
{
    // column and row on the board
    Point position;

    /**
     * TileBoard.draw calls this for every tile in list order, so later tiles paint over earlier
     * ones.
     */
    public abstract void draw(Graphics graphics);
}
