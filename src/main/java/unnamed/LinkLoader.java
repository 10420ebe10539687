/*
 * Loads one URL as text or as an image and passes the result to a MediaCallback. The constructor
 * calls start(), and run does the work. run opens a NetConnection and waits on its monitor until
 * it is notified, then delivers the result. An exception from the load, including one raised for a
 * failed connection, becomes a message on the MessageScreen.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class LinkLoader extends MessageWorker {
    private String url;
    private MediaCallback listener;
    private NetConnection connection;
    private boolean imageMode;
    private boolean failOnError;

    public LinkLoader(MessageScreen messageScreen, MediaCallback listener, String url, boolean imageMode, boolean failOnError) {
        super(messageScreen);

        this.listener = listener;
        this.url = url;
        this.imageMode = imageMode;
        this.failOnError = failOnError;

        start();
    }

    public final void run() {
        try {
            open(url);
        } catch (Exception error) {
            showMessage(error.getMessage());
        }
    }

    private void open(String url) throws Exception {
        closeConnection();
        // Clears the inherited stopped flag before a new load.
        stopped = false;
        Logger.log("Openning link " + url + "..");
        connection = new NetConnection(url, imageMode);
        if (connection != null) {
            // block until the connection signals that it has finished
            synchronized (connection) {
                try {
                    Logger.log("Locked");
                    // wait() has no timeout, so it returns only when the connection object is
                    // notified or the thread is interrupted; an interruption is logged and the
                    // result checks still run.
                    connection.wait();
                } catch (Exception ex) {
                    Logger.log("error");
                }
            }
            // A failure is raised only when failOnError is set; otherwise a failed connection's
            // text or image is still delivered.
            if (connection.isFailed() && failOnError) {
                throw new Exception(connection.getErrorMessage());
            } else if ( !imageMode) {
                deliverText(connection.getResult());
            } else {
                deliverImage(connection.getImage());
            }
        }
    }

    /**
     * Asks the connection to stop, then polls every 50 ms until it reports finished. An exception
     * ends the wait silently, and the field is cleared in every case.
     */
    private void closeConnection() {
        if (connection != null) {
            Logger.log("Stopping net connection..");
            connection.stop();
            try {
                while ( !connection.isFinished()) {
                    Thread.sleep(50);
                }
            } catch (Exception ex) {
            }
        }
        connection = null;
    }

    private void deliverText(String text) {
        // The connection is closed before the listener runs; the text has already been taken as
        // the argument.
        closeConnection();
        if (listener != null) {
            listener.onTextLoaded(text);
        }
    }

    private void deliverImage(Image image) {
        closeConnection();
        if (listener != null) {
            listener.onImageLoaded(image);
        }
    }
}
