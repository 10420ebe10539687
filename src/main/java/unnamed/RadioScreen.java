package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This is the main screen of the Radio player.
 * This class is also responsible for managing all
 * organizational aspects of player itself as well
 * as the UI on it.
 */
public final class RadioScreen extends ListScreen {

    /**
     * Single shared screen handed out by getInstance and peekInstance; destroy clears it, so the
     * next getInstance builds a new screen.
     */
    private static RadioScreen instance;

    /* config data */
    private SettingsStore settings;
    private String        streamUrl = "http://www.radioparadise.com/musiclinks/rp_32.m3u";
    private int           bufferSize;
    private int           volume;
    private int           playerMode;

    /* screen items */
    private HeaderBar volDownButton;
    private HeaderBar stopButton;
    private HeaderBar menuButton;
    private HeaderBar volUpButton;

    public  int       volumeWidth, buttonHeight; // width of the vol buttons, height of all buttons
    public  int       buttonWidth;       // width of the mid buttons

    public  boolean   scrolling;         // tells when the title is being scrolled
    private int       scrollX;           // current x position of the scrolling text
    private int       margin;            // margin used to display the stuff
    private String    nowPlaying;        // currently playing title
    private int       textWidth;
    private boolean   needsScroll;

    private Image currentImage, defaultImage;

    private StreamBuffer         buffer;
    private StreamPlayer         player;
    private ShoutCastGrabber     grabber;

    private RadioTicker          ticker;

    /**
     * Creates the main Radio player screen.
     * @param parent the context.
     * @param initialImage the logo passed on to the menu.
     * @param settings the stored settings.
     */
    private RadioScreen(AppContext parent, Image initialImage, SettingsStore settings) {
        // The four items are stored left to right as 0 vol-, 1 stop, 2 menu, 3 vol+. The selected
        // field and setItemState rely on these indices.
        super(parent, 4 /* vol-, stop, menu, vol+ */);

        Logger.log("MainScreen creating..");

        // initializes default settings
        volume     = 80;
        // These values apply until playRadio loads stored ones. Volume moves in steps of 10
        // between 0 and 100.
        playerMode = 0;
        bufferSize = 20;
        margin     = 2;

        defaultImage  = initialImage;
        this.settings = settings;
        nowPlaying    = "Unknown";

        setRange(4, 1);

        int pad = 6;
        if (this.compact) {
            pad    = 2;
            margin = 2;
        }

        // initializes the screen's buttons
        volumeWidth = font.stringWidth("Vol-") + pad;
        if (compact) {
            buttonHeight = this.fontHeight - 2;
        } else {
            buttonHeight = this.fontHeight;
        }
        // Two middle buttons share what the volume buttons leave. For example, width 176,
        // volumeWidth 30 and margin 2 give (176 - 60) / 2 - 6 + 1 = 53.
        buttonWidth = (width - volumeWidth * 2) / 2 - margin * 3 + 1;

        volDownButton = new HeaderBar(buttonHeight, volumeWidth, "Vol-");
        super.items[0] = volDownButton;

        stopButton  = new HeaderBar(buttonHeight, buttonWidth, "Stop");
        super.items[1] = stopButton;

        menuButton  = new HeaderBar(buttonHeight, buttonWidth, "Menu");
        super.items[2] = menuButton;

        volUpButton = new HeaderBar(buttonHeight, volumeWidth, "Vol+");
        super.items[3] = volUpButton;

        // by default we have the following item selected
        super.selected = 2;

        // The title starts scrolling from the middle of the screen.
        scrollX = width / 2;
    }

    /**
     * Restarts playing, which reloads the image/title from the server.
     */
    public final void refresh() {
        Logger.log("Requering dynamic info..");
        messageScreen.setReturnScreen(this);

        playRadio();
    }

    /**
     * Returns an instance of the Radio player.
     * A new instance will be created if it does not exists
     * already.
     * @param parent the context.
     * @param initialImage the logo passed on to the menu.
     * @param settings the stored settings.
     * @return an instance of the Radio player.
     */
    public static RadioScreen getInstance(
        AppContext parent,
        Image initialImage,
        SettingsStore settings) {

        if (instance == null) {
            instance = new RadioScreen(parent, initialImage, settings);
        }

        return instance;
    }

    /**
     * Returns an instance of the Radio player.
     * This method may return null if the player was not created
     * yet.
     * @return an instance of the Radio player or
     * <b>null</b> if the player was not created yet.
     */
    public static RadioScreen peekInstance() {
        return instance;
    }

    /**
     * Left and right keys change the volume instead of moving the selection, and only highlight
     * the matching volume button.
     */
    public final void moveNext() {
        super.selected = 3;

        raiseVolume();
        repaint();
    }

    public final void movePrev() {
        super.selected = 0;

        lowerVolume();
        repaint();
    }

    /**
     * Up starts playback and down stops it; both highlight the stop button.
     */
    public final void moveUp() {
        super.selected = 1;
        setPlaying(true);

        repaint();
    }

    public final void moveDown() {
        super.selected = 1;
        setPlaying(false);

        repaint();
    }

    public final void setItemState(int mode) {
        // All items are reset to barColor first, so only the selected button shows the given
        // colour.
        super.setItemState(barColor);

        switch (selected) {
            case 0: volDownButton.backgroundColor = mode; break;
            case 1: stopButton.backgroundColor    = mode; break;
            case 2: menuButton.backgroundColor    = mode; break;
            case 3: volUpButton.backgroundColor   = mode; break;
        }
    }

    public final void onSelect() {
        // Select always opens the menu, whichever button is highlighted, and the highlight returns
        // to the menu button.
        super.selected = 2;

        context.icon = null;
        context.title = "Main Menu";
        context.current = this;

        MenuScreen menuScreen = new MenuScreen(context, defaultImage, settings);

        display.setCurrent(menuScreen);
    }

    /**
     * Either resumes the playing or stops it,
     * based on the one parameter.
     * @param isPlaying <b>true</b> to start playing, <b>false</b> otherwise.
     */
    private void setPlaying(boolean isPlaying) {
        if (isPlaying) {
            stopButton.title = "Stop";
            playRadio();
        } else {
            stopButton.title = "Play";
            stopRadio();
        }
    }

    public final void setNowPlaying(String nowPlaying) {
        this.nowPlaying = nowPlaying;
        repaint();
    }

    public final void setImage(Image image) {
        // A null image keeps the current one; only stopRadio clears it.
        if (image != null) {
            this.currentImage = image;
        }

        repaint();
    }

    public final void logStatus(String status) {
        Logger.log("Radio player status " + status);
    }

    public final void report(String e) {
        // Playback is stopped before the base class reports the error.
        stopRadio();
        super.report(e);
    }

    /* Volume based methods */
    /**
     * Increases the volume to the next level.
     */
    private void raiseVolume() {
        // Steps of 10. Starting from a multiple of 10, the volume stops at 100 here and at 0 in
        // lowerVolume.
        if (volume < 100) {
            volume += 10;
        } else {
            volume = 100;
        }

        applyVolume(volume);
    }

    /**
     * Applies the specified volume level.
     * @param volume the volume level to be applied.
     */
    private void applyVolume(int volume) {
        if (player != null) {
            player.setVolume(volume);
        }

        // Every change is stored, so the next playRadio starts at this level.
        settings.putInt("volume level", volume);
    }

    /**
     * Decreases the volume to the next level.
     */
    private void lowerVolume() {
        if (volume > 0) {
            volume -= 10;
        } else {
            volume = 0;
        }

        applyVolume(volume);
    }

    /**
     * Stops the Radio player.
     */
    private void stopRadio() {
        Logger.log("RadioPlayer.stopRadio");
        logStatus("Stopped");
        setNowPlaying("Unknown");

        if (ticker != null) {
            ticker.stop();
        }

        currentImage = null;

        needsScroll = false;

        // Each part is skipped when already released, so stopRadio can run repeatedly. The
        // references are dropped so the gc call below can reclaim them.
        if (player != null) {
            player.stop();
            player = null;
        }

        if (grabber != null) {
            grabber.stop();
            grabber = null;
        }

        if (buffer != null) {
            buffer.clear();
            buffer = null;
        }

        System.gc();

        // Marks that nothing is playing; playRadio clears this after its own stopRadio.
        super.failed = true;
    }

    public final void destroy() {
        stopRadio();
        // moveDown runs stopRadio again through setPlaying and sets the button label to Play.
        moveDown();

        instance = null;
    }

    /**
     * Plays the current radio stream.
     */
    public final void playRadio() {
        messageScreen.setReturnScreen(this);

        // Existing playback is always torn down first, which lets refresh reuse this as a restart.
        // Settings are read again each time, so changes from the options form apply here.
        stopRadio();

        Logger.log("RadioPlayer.playRadio");

        super.failed  = false;

        // load the settings
        if (settings.hasKey("stream")) {
            streamUrl = settings.getString("stream");
        }

        if (settings.hasKey("buffer size")) {
            bufferSize = settings.getInt("buffer size");
        }

        if (settings.hasKey("volume level")) {
            volume = settings.getInt("volume level");
        }

        if (settings.hasKey("player mode")) {
            playerMode = settings.getInt("player mode");
        }

        Logger.log("Creating buffer with size: " + bufferSize);
        // The buffer must exist before the player and the grabber, which both share it. The player
        // is started before the grabber is created.
        buffer     = new StreamBuffer(bufferSize, messageScreen);
        player     = new StreamPlayer(this, buffer, playerMode, volume);

        display.setCurrent(this);
        player.start();

        // The ticker is shared: an existing instance ignores these arguments. stopRadio stops it,
        // which clears the instance, so each playRadio gets a new ticker.
        ticker = RadioTicker.getInstance(
            "http://www2.radioparadise.com/now_playing.xml",
            this, messageScreen
        );
        grabber = new ShoutCastGrabber(this, streamUrl, buffer);
    }

    public final void paint(Graphics graph) {
        super.paint(graph);

        if (currentImage != null) {
            int imageHeight = currentImage.getHeight();
            int imageWidth  = currentImage.getWidth();

            // Images smaller than the screen are drawn at the top margin. Larger ones get a top of
            // (height - imageHeight) / 2, which is negative for tall images, so they are centred
            // and cropped evenly.
            if (imageWidth < width && imageHeight < height) {
                graph.drawImage(
                    currentImage,
                    width/2,
                    margin /* top align */,
                    Graphics.HCENTER | Graphics.TOP
                );
            } else {
                graph.drawImage(
                    currentImage,
                    width/2,
                    (height - imageHeight) /2,
                    Graphics.HCENTER | Graphics.TOP
                );
            }
        }

        // Highlights the selected button with accentColor.
        setItemState(accentColor);

        // draw vol+, vol- and stop/play
        int barY = height - (fontHeight+1);

        // / vol-
        volDownButton.textColor = titleTextColor;
        // The buttons sit one font height plus one pixel above the bottom edge.
        volDownButton.paint(graph, font, margin, barY);

        // / stop/play
        stopButton.textColor = titleTextColor;
        // The stop button ends at width/2 - margin + 1 and the menu button starts at width/2 +
        // margin - 1, leaving a gap of 2 * margin - 2 around the centre.
        stopButton.paint(
            graph, font,
            width/2 - buttonWidth - margin + 1,
            barY
        );

        // / menu
        menuButton.textColor = titleTextColor;
        menuButton.paint(graph, font, width/2 + margin - 1, barY);

        // / vol+
        volUpButton.textColor = titleTextColor;
        volUpButton.paint(
            graph, font,
            width - volumeWidth - margin,
            barY
        );

        translateTo(graph, 0, 0);
        graph.setClip(0, 0, width, height);

        // draw current title
        if (nowPlaying != null) {
            /* determines whether scrolling should take place */
            needsScroll = false;

            Font boldFont = Fonts.getSmallBoldFont();

            // For example, with width 176 and margin 2, a title 168 pixels or wider scrolls.
            textWidth = boldFont.stringWidth(nowPlaying) + margin * 4;

            if (textWidth >= width) {
                needsScroll = true;
            }

            if (needsScroll) {
                if (!scrolling) {
                    // The first paint that needs scrolling points the repaint thread at this
                    // screen. Each repaint then moves the text 5 pixels left.
                    RepaintThread.setTarget(this);
                    scrolling = true;
                }

                scrollX -= 5;
            } else {
                // Short titles stay fixed at twice the margin, and the repaint thread is paused.
                scrollX = margin * 2;

                if (scrolling) {
                    RepaintThread.pause();
                    scrolling = false;
                }
            }

            graph.setFont(font);
            int titleY = barY - fontHeight;   // position of the title
            graph.setColor(0xA10000);
            graph.drawString(nowPlaying, scrollX, titleY, Graphics.LEFT | Graphics.TOP);
            
            // Once the text has left the screen on the left, it restarts at the right edge.
            if (needsScroll && scrollX <= -textWidth) {
                scrollX = getWidth();
            }
        }

        // Resets translation, clip and font for drawing that follows.
        translateTo(graph, 0, 0);
        graph.setClip(0, 0, width, height);
        graph.setFont(font);
    }

}
