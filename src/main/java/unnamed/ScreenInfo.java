package unnamed;

import com.taltavik.platform.Storage;

import java.util.Random;

final class ScreenInfo
{
    static int screenWidth;
    static int screenHeight;
    // set while the canvas switches screens, so that no frame runs a half-made screen
    static boolean transitioning;

    /**
     * Stores a random UUID, 32 hex digits in five groups, under "UUID".
     */
    static void createUuid() {
        final Random random = new Random();
        final StringBuffer uuid = new StringBuffer();
        for (int i = 0; i < 32; ++i) {
            // Dashes before digits 8, 12, 16 and 20 give groups of 8-4-4-4-12, 36 characters in
            // all.
            if (i == 8 || i == 12 || i == 16 || i == 20) {
                uuid.append('-');
            }
            // Every digit is random; no fixed version digit is set.
            uuid.append("0123456789abcdef".charAt(random.nextInt(16)));
        }
        Storage.setValue("UUID", uuid.toString());
    }
}
