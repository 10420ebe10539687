/*
 * Runs one background thread, created by the first setCanvas call, that repaints about every half
 * second while not paused; this drives the horizontal scrolling of long menu labels. The paused
 * and stop flags are static and shared by all callers. pause only holds back repaints and never
 * ends the thread.
 */
package unnamed;

public final class MenuRepaintThread extends Thread
{
    private BaseMenuScreen canvas;
    private static boolean paused;
    private static boolean stopRequested;
    private static MenuRepaintThread instance;

    private MenuRepaintThread()
    {
        stopRequested = false;
        start();
    }

    public static void setCanvas(BaseMenuScreen newcanvas)
    {
        if (instance == null)
        {
            instance = new MenuRepaintThread();
        }

        synchronized (instance)
        {
            instance.canvas = newcanvas;
        }

        paused = false;
    }

    public final void run()
    {
        while (!stopRequested)
        {
            try
            {
                sleep(300);
            }
            catch (Exception ignored)
            {
            }

            // The stored canvas only gates repainting; the repaint itself goes to whichever Canvas
            // is current. While paused, the loop skips the second sleep and checks again after 300
            // ms.
            if (this.canvas != null)
            {
                synchronized (this)
                {
                    if (paused)
                    {
                        continue;
                    }

                    BaseMenuScreen.repaintCurrent();
                }

                try
                {
                    sleep(200);
                }
                catch (Exception ignored)
                {
                }
            }
        }
    }

    public static void pause()
    {
        paused = true;
    }
}
