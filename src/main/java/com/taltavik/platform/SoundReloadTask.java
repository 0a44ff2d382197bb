package com.taltavik.platform;

/**
 * Plays a sound on its own thread: the player is built anew, then started.
 */
final class SoundReloadTask implements Runnable
{
    private final SoundPlayer soundPlayer;

    SoundReloadTask(final SoundPlayer soundPlayer) {
        this.soundPlayer = soundPlayer;
    }

    public final void run() {
        // Holding the SoundPlayer keeps two plays from reloading one player at once; a later play
        // waits, then starts anew.
        synchronized (this.soundPlayer) {
            SoundPlayer.reload(this.soundPlayer);
            try {
                // player is null when reload made no new player.
                if (this.soundPlayer.player != null) {
                    this.soundPlayer.player.start();
                }
            }
            catch (Exception ex) {
                System.out.println("errorSoundPlay->Sound:" + ex);
            }
        }
    }
}
