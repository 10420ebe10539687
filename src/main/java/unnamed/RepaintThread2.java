package unnamed;

public final class RepaintThread2 extends Thread
{
    private MenuScreen2 canvas;
    private static boolean paused;
    private static boolean stopRequested;
    private static RepaintThread2 instance;

    private RepaintThread2()
    {
        stopRequested = false;
        start();
    }

    public static void setCanvas(MenuScreen2 newcanvas)
    {
        if (instance == null)
        {
            instance = new RepaintThread2();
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

            if (this.canvas != null)
            {
                synchronized (this)
                {
                    if (paused)
                    {
                        continue;
                    }

                    MenuScreen2.repaintCurrent();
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
