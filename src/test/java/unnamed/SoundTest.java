/*
 * Checks SoundPlayer on the click sound. It must report at least one simultaneous player, play()
 * must swap in a new non-null Player, and unload() must succeed and clear it.
 */
package unnamed;

import com.taltavik.platform.SoundPlayer;

import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

public final class SoundTest
{
    @Test
    public void clickWavCountsPlaysAndUnloads() throws Exception {
        mainMenu();
        assertTrue(SoundPlayer.countSimultaneousPlayers("/audio/click.wav") > 0);
        final SoundPlayer click = new SoundPlayer("/audio/click.wav", 1);
        final Player loaded = click.player;
        click.play();
        waitUntil(() -> click.player != loaded && click.player != null);
        // The pause lets playback run before the unload.
        Thread.sleep(300);
        assertTrue(click.unload());
        assertNull(click.player);
    }
}
