package unnamed;

public abstract class WorkerThread implements Runnable {
    public Thread thread;
    public boolean running;
    public Thread pendingThread;

    public void start()
    {
        running = false;
        thread.start();
    }
    public void stop()
    {
        running = true;
        thread = null;
    }


    public abstract void run();
    public WorkerThread() {
        super();
        thread = new Thread(this);
    }


}
