package unnamed;

/**
 * Holds tuning values as package constants.
 */
final class Constants
{
    // pixels the menu selector moves each frame while a direction key is held
    static final int moveStep = 8;
}
