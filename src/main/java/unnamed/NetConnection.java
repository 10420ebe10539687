/*
 * Fetches one URL over HTTP on a worker thread, either as text or as a decoded image. The
 * constructor starts the thread; run stores the outcome in result or image, sets failed and
 * errorMessage when anything throws, then calls stop and notifies a thread waiting on this object.
 * Callers poll isFinished or wait on the instance, then read getResult, getImage or
 * getErrorMessage. stop also clears the inherited thread reference, which ends a text download of
 * unknown length at its next byte.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public final class NetConnection extends WorkerThread {
    /**
     * Written by the worker thread and read by the caller; finished becomes true when run ends,
     * whether or not it failed.
     */
    public boolean finished;
    public boolean failed;
    public String url;
    private String errorMessage = "";
    private String result = "";
    private Image image;
    private boolean loadAsImage;
    private int responseCode = -1;

    /**
     * Both fields are assigned before the inherited thread is started, so run sees the URL and
     * mode.
     */
    public NetConnection(String url, boolean loadAsImage) {
        this.url = url;
        this.loadAsImage = loadAsImage;
        thread.start();
    }

    public final boolean isFinished() {
        return finished;
    }

    /**
     * Clearing thread makes it differ from runningThread, the condition the unknown-length loop in
     * fetchText tests.
     */
    public final void stop() {
        finished = true;
        thread = null;
    }

    public final boolean isFailed() {
        return failed;
    }

    public final String getErrorMessage() {
        return errorMessage;
    }

    private String fetchText(String pageUrl) throws IOException {
        HttpConnection httpConnection = null;
        DataInputStream dataInputStream = null;
        Logger.log("Getting page " + pageUrl);
        try {
            httpConnection = (HttpConnection) Connector.open(pageUrl);
            httpConnection.setRequestMethod("GET");
            httpConnection.setRequestProperty("User-Agent", "Mozilla/5.0");
            httpConnection.setRequestProperty("Connection", "close");
            httpConnection.setRequestProperty("Content-Language", "en-US");
            StringBuffer stringBuffer = new StringBuffer();
            responseCode = httpConnection.getResponseCode();
            Logger.log("code: " + responseCode);
            dataInputStream = httpConnection.openDataInputStream();
            // A non-200 code throws after the stream is opened; the finally block still closes
            // stream and connection.
            if (responseCode != 200) {
                throw new IOException("Bad server response code " + responseCode);
            }
            // getLength gives -1 when the server sends no length; with a length, exactly that many
            // reads are made and any -1 is skipped, so a short body still costs the full count of
            // reads.
            long length = httpConnection.getLength();
            int ch = 0;
            if (length != -1) {
                for (int pos = 0; pos < length; pos++) {
                    int read = dataInputStream.read();
                    if (read != -1) {
                        stringBuffer.append((char) read);
                    }
                }
            } else {
                //read until the end or until another thread takes over
                while (thread == runningThread && ch != -1) {
                    ch = dataInputStream.read();
                    if (ch != -1) {
                        stringBuffer.append((char) ch);
                    }
                }
            }
            return stringBuffer.toString();
        } finally {
            if (dataInputStream != null) {
                dataInputStream.close();
            }
            if (httpConnection != null) {
                httpConnection.close();
            }
        }
    }


    private Image fetchImage(String imageUrl) throws IOException {
        Logger.log("Getting image " + imageUrl);
        HttpConnection httpConnection = (HttpConnection) Connector.open(url);
        DataInputStream dataInputStream = httpConnection.openDataInputStream();
        responseCode = httpConnection.getResponseCode();
        Logger.log("code: " + responseCode);
        if (responseCode != 200) {
            throw new IOException("Bad server response code " + responseCode);
        }
        ByteArrayOutputStream byteArrayOutputStream = null;
        Image loaded;
        try {
            byte[] data;
            // A known length is read in one readFully call into an array of that size; otherwise
            // bytes are collected one by one until end of stream.
            int length = (int) httpConnection.getLength();
            if (length != -1) {
                data = new byte[length];
                dataInputStream.readFully(data);
            } else {
                byteArrayOutputStream = new ByteArrayOutputStream();
                while (true) {
                    int read = dataInputStream.read();
                    if (read == -1) {
                        break;
                    }
                    byteArrayOutputStream.write(read);
                }
                data = byteArrayOutputStream.toByteArray();
                byteArrayOutputStream.close();
            }
            // createImage throws if the bytes are not a supported image, and run turns that into a
            // failure.
            loaded = Image.createImage(data, 0, data.length);
        } finally {
            if (dataInputStream != null) {
                dataInputStream.close();
            }
            if (httpConnection != null) {
                httpConnection.close();
            }
            if (byteArrayOutputStream != null) {
                byteArrayOutputStream.close();
            }
        }
        return loaded;
    }


    public final String getResult() {
        return result;
    }

    public final Image getImage() {
        return image;
    }



    private void notifyWaiters() {
        synchronized (this) {
            Logger.log("Unlocked");
            notify();
        }
    }

    public final void run() {
        // Recorded so fetchText can tell whether this thread is still the current worker.
        runningThread = Thread.currentThread();
        Logger.log("NetConnection.run");
        failed = false;
        finished = false;
        try {
            if (!loadAsImage) {
                result = fetchText(url);
            } else {
                image = fetchImage(url);
            }
        } catch (Exception e) {
            // result also carries the message, so a caller reading getResult sees the error
            // instead of an empty string.
            failed = true;
            finished = true;
            errorMessage = "Net error: " + e.getMessage();
            result = errorMessage;
            Logger.log(errorMessage);
        }
        // stop runs on both paths, so finished is true before a waiter is woken.
        stop();
        notifyWaiters();
    }

}
