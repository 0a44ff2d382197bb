/*
 * Static slots for the game screen's sprites, shared across the package without being passed
 * around. Each field is null until assigned, so nothing may draw one before it is loaded.
 */
package unnamed;

import com.taltavik.platform.SpriteImage;

/**
 * The images of the game screen, loaded and dropped by Game2048Screen.
 */
final class GameImages
{
    static SpriteImage whiteBg;
    static SpriteImage background;
    static SpriteImage gameOver;
    static SpriteImage winGame;
    static SpriteImage dialogBox;
    static SpriteImage restartDialog;
    static SpriteImage yes;
    static SpriteImage no;
    static SpriteImage restart;
    static SpriteImage quit;
    static SpriteImage selector;
    static SpriteImage tile2;
    static SpriteImage tile4;
    static SpriteImage tile8;
    static SpriteImage tile16;
    static SpriteImage tile32;
    static SpriteImage tile64;
    static SpriteImage tile128;
    static SpriteImage tile256;
    static SpriteImage tile512;
    static SpriteImage tile1024;
    static SpriteImage tile2048;
    static SpriteImage tileMore;
}
