package unnamed;

/**
 * Runs a screen's download off the frame loop.
 */
final class ScoreLoaderThread extends Thread
{
    ScoreLoaderThread(final Runnable screen) {
        // The screen's run method is the thread body; starting it is up to the caller.
        super(screen);
    }
}
