/*
 * Worker that, in showMessage, marks itself stopped if still running and then shows the message on
 * its screen when one is set.
 */
package unnamed;

public abstract class MessageWorker extends WorkerThread {
    public MessageScreen screen;

    public final void showMessage(String message) {
        if(!this.stopped) {
            stop();
        }
        if(this.screen != null) {
            this.screen.show(message);
        }
    }


    public MessageWorker(MessageScreen screen) {
        super();
        this.screen = screen;
    }
}
