/*
 * Polls a now-playing XML address on a timer and passes the parsed "artist - title" text, and for
 * a new song a fetched image, to the radio screen. A singleton keeps one ticker at a time. The
 * constructor starts the inherited worker thread; run creates the timer and schedules the inner
 * task at once and then every interval. Each tick starts an asynchronous text load whose callback
 * parses the reply and may start an image load. The outer finished flag is shared by the task and
 * stop, and stop clears the singleton so the next getInstance builds a new ticker.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Image;

public final class RadioTicker extends WorkerThread {

    private static RadioTicker instance;

    private Timer timer;
    private TickerTask task;

    private MessageScreen listener;
    private RadioScreen screen;
    private String url;
    /**
     * 20000 ms, so a poll is started every 20 seconds.
     */
    private int intervalMs = 20000;
    /**
     * Read and written by the inner task's callbacks as well as by stop; a callback that finds it
     * set returns without acting.
     */
    private boolean finished;

    /**
     * Prevents the creation of this class from outside
     * @param url the url to be queried
     * @param screen the screen showing the current song
     * @param listener the listener waiting on errors
     */
    private RadioTicker(String url, RadioScreen screen, MessageScreen listener) {
        Logger.log("RadioTicker creating..");

        this.url      = url;
        this.screen   = screen;
        this.listener = listener;

        thread.start();
    }

    /**
     * While an instance exists its arguments are ignored and the existing ticker, with its old
     * address and screen, is returned.
     */
    public static RadioTicker getInstance(String url, RadioScreen screen, MessageScreen listener) {
        if (instance == null) {
            instance = new RadioTicker(url, screen, listener);
        }

        return instance;
    }

    /**
     * Calling stopFetching first marks the poll finished, so a text or image callback that arrives
     * after cancelling is dropped.
     */
    public final synchronized void stop() {
        Logger.log("RadioTicker stoping..");

        if (task != null) {
            task.stopFetching();
            task.cancel();
            task = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        finished = true;
        // Clearing the thread makes a run that only starts after stop return at its identity
        // check.
        thread  = null;
        instance = null;
    }

    public final synchronized void run() {
        // Only the thread this ticker still owns may set up the timer.
        runningThread = Thread.currentThread();
        if (thread != runningThread) {
            return; // stopped before it ran
        }

        timer = new Timer();
        task  = new TickerTask(listener, screen, url);

        // A delay of 0 makes the first poll start immediately.
        timer.schedule(task, 0, intervalMs);
    }

    private final class TickerTask extends TimerTask implements MediaCallback {

        private MessageScreen listener;
        private RadioScreen screen;

        private String url;
        private String lastSong;
        private String songTitle;
        private String imageUrl;

        /**
         * fetching keeps polls from overlapping, as run returns while it is set; parsed stops a
         * second reply from being parsed within the same poll.
         */
        private boolean fetching, parsed,
                        failed;

        public TickerTask(MessageScreen listener, RadioScreen screen, String url) {
            Logger.log("Creating MyTimerTask..");

            this.url      = url;
            this.screen   = screen;
            this.listener = listener;
        }

        /**
         * Parses the Song XML response
         * @param response the response to be parsed
         */
        private void parseSongXml(String response) throws Exception {
            Logger.log("parseXmlSong response");

            int artistBegin, artistEnd, titleBegin, titleEnd;

            // Each closing tag is searched from its opening tag; a reply
            // "<artist>A</artist><title>B</title>" yields "A - B", and a missing tag throws,
            // ending the poll with a message.
            artistBegin = response.indexOf("<artist>");
            artistEnd   = response.indexOf("</artist>", artistBegin);

            if (artistBegin == -1 || artistEnd == -1) {
                throw new Exception("Missing artist info");
            }

            String artist = response.substring(
                artistBegin + "<artist>".length(), artistEnd
            );

            titleBegin = response.indexOf("<title>");
            titleEnd   = response.indexOf("</title>", titleBegin);

            if (titleBegin == -1 || titleEnd == -1) {
                throw new Exception("Missing song info");
            }

            String title = response.substring(titleBegin + "<title>".length(), titleEnd);

            songTitle = artist + " - " + title;

            int pos = -1;

            // Replaces each "&amp;" with "&"; the 5 skipped characters are the entity's length, so
            // "Tom &amp; Jerry" becomes "Tom & Jerry".
            while ((pos = songTitle.indexOf("&amp;", pos + 1)) > -1) {
                songTitle = songTitle.substring(0, pos) + "&" + songTitle.substring(pos + 5);
            }

            Logger.log("Now playing: " + songTitle);
            screen.setNowPlaying(songTitle);

            /* Image check */
            imageUrl = null;
            // The image address is reset first so a reply without image data leaves fetchImage
            // nothing to load.
            int asinBegin, asinEnd;

            asinBegin = response.indexOf("<asin>");
            asinEnd   = response.indexOf("</asin>", asinBegin);

            if (asinBegin == -1 || asinEnd == -1) {
                Logger.log("Missing image info");
                return;
            }

            String asin = response.substring(asinBegin + "<asin>".length(), asinEnd);

            // An identifier of "0" is treated as no image.
            if (asin.equals("0")) {
                Logger.log("Image is not available");
                return;
            }

            imageUrl = "http://images.amazon.com/images/P/" + asin + ".01.jpg";
        }

        /**
         * Starts fetching the image from the server.
         */
        private void fetchImage() {
            // Without an image the poll ends here by clearing fetching.
            if (imageUrl == null) {
                fetching = false;
                return;
            }

            // This task is passed as the callback, so the result arrives in onImageLoaded.
            new LinkLoader(listener, this, imageUrl, true, false);
        }

        /**
         * Shows a message on the listener screen.
         */
        private void showMessage(String value) {
            listener.show(value);
        }

        public final void onImageLoaded(Image image) {
            if (finished) {
                return;
            }

            try {
                // Both paths mark the poll finished and clear fetching so the next tick can start
                // a new poll.
                finished  = true;
                fetching  = false;

                screen.setImage(image);
            } catch (Exception ex) {
                finished  = true;
                fetching  = false;

                showMessage(ex.getMessage());
            }
        }

        public final void onTextLoaded(String response) {
            if (finished) {
                return;
            }

            try {
                // Empty and "Net error" replies become exceptions so the catch shows their text
                // and ends the poll.
                if (response.equals("")) {
                    throw new Exception("Response is empty!");
                }

                if (response.startsWith("Net error")) {
                    throw new Exception(response);
                }

                if (parsed || failed) {
                    return;
                }

                parseSongXml(response);

                parsed = true;

                // The same song as last poll ends the poll with no image load; a new one is
                // remembered and its image fetched, and fetching stays set until the image
                // callback.
                if (songTitle.equals(lastSong)) {
                    fetching = false;
                } else {
                    lastSong = songTitle;
                    fetchImage();
                }
            } catch (Exception ex) {
                finished = true;
                fetching = false;

                showMessage(ex.getMessage());
            }
        }

        public final void stopFetching() {
            finished = true;
            // fetching is set, not cleared, so any tick that still fires returns at once.
            fetching = true;
        }

        /* OVERRIDDEN */
        public final void run() {
            // A tick is skipped while the previous poll is still fetching; otherwise the flags are
            // reset and a text load starts whose reply goes to onTextLoaded.
            if (fetching) {
                return;
            }

            finished = false;
            fetching = true;
            parsed   = false;

            new LinkLoader(listener, this, url, false, false);
        }

    }

}
