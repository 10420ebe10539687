package unnamed;

/**
 * A simple threaded action used to periodically repaint
 * the Radio player while the track title is being scrolled.
 * <br>
 * This class extends the {@link Thread} class.
 */
public final class RepaintThread extends Thread {

    /**
     * One thread, created lazily by the first setTarget and kept afterwards.
     */
    private static RepaintThread instance;
    private static boolean paused;
    private static boolean stopped;
    private RadioScreen target;

    /**
     * Creates the worker thread.
     */
    private RepaintThread() {
        stopped = false;
        start();
    }

    /**
     * Sets the current repaint thread's target.
     * @param target the target to be repainted.
     */
    public static void setTarget(RadioScreen target) {
        if (instance == null) {
            instance = new RepaintThread();
        }

        // The target is set under the instance lock, and pausing is lifted afterwards so repaints
        // resume.
        synchronized (instance) {
            instance.target = target;
        }

        paused = false;
    }

    public final void run() {
        while (stopped == false) {
            try {
                // While a target is set and not paused, repaints happen about every 0.5 seconds
                // (0.3 + 0.2). While paused, the loop only sleeps 0.3 seconds and checks again.
                sleep(300 /* 0.3 sec */);
            } catch (Exception ex) {
                // silently ignored
            }

            if (target != null) {
                synchronized (this) {
                    if (paused == false) {
                        target.repaint();
                    } else {
                        // Skips the extra 0.2 second wait while paused.
                        continue;
                    }
                }

                try {
                    sleep(200 /* 0.2 sec */);
                } catch (Exception ex) {
                    // silently ignored
                }
            }
        }
    }

    /**
     * Pauses the thread (painting operations are suspended).
     */
    public static void pause() {
        // Only repaints stop; the thread keeps running and polling.
        paused = true;
    }

}
