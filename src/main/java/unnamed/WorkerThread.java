/*
 * Runnable base owning a Thread that runs it; start clears stopped and starts that thread, while
 * stop only sets stopped and drops the reference.
 */
package unnamed;

public abstract class WorkerThread implements Runnable {
    public Thread thread;
    public boolean stopped;
    public Thread runningThread;

    public void start()
    {
        stopped = false;
        thread.start();
    }
    public void stop()
    {
        stopped = true;
        thread = null;
    }


    public abstract void run();
    public WorkerThread() {
        super();
        thread = new Thread(this);
    }


}
