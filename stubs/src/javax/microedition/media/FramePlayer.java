/*
 * Stand-in for the phone's media player (MMAPI), see README.md: the player
 * that the stand-in Manager hands out. It makes no sound. It holds all of its
 * stream's bytes once realized, and plays them for the length of their audio
 * frames: MPEG audio read with JLayer, AAC in ADTS frames read from their headers.
 */
package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.control.VolumeControl;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;

final class FramePlayer implements Player, VolumeControl, Runnable {

    static final String MPEG = "audio/mpeg";
    static final String AAC = "audio/aac";

    private static final int[] ADTS_RATES = {
        96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350
    };

    private final String type;
    private final Vector listeners = new Vector();
    private InputStream stream;
    private int state = UNREALIZED;
    private long durationUs;
    private long positionUs;
    private long startedAt;
    private Thread playing;
    private int level = 100;
    private boolean muted;

    FramePlayer(InputStream stream, String type) {
        this.stream = stream;
        this.type = type;
    }

    public synchronized void realize() throws MediaException {
        checkOpen();
        if (state != UNREALIZED) {
            return;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = stream.read(buf, 0, buf.length)) != -1) {
                out.write(buf, 0, n);
            }
            byte[] data = out.toByteArray();
            durationUs = MPEG.equals(type) ? mpegDuration(data) : adtsDuration(data);
        } catch (IOException e) {
            throw new MediaException("Cannot read the stream: " + e.getMessage());
        }
        stream = null;
        state = REALIZED;
    }

    // the data may begin inside a frame: JLayer reads from each of the first
    // sync marks, and the one that reads the most audio is the real frame start
    static long mpegDuration(byte[] data) {
        double best = 0;
        for (int i = 0; i + 1 < data.length && i < 2048; i++) {
            if ((data[i] & 0xFF) != 0xFF || (data[i + 1] & 0xE0) != 0xE0) {
                continue;
            }
            double ms = 0;
            Bitstream frames = new Bitstream(new ByteArrayInputStream(data, i, data.length - i));
            try {
                Header h;
                while ((h = frames.readFrame()) != null) {
                    ms += h.ms_per_frame();
                    frames.closeFrame();
                }
            } catch (Exception e) {
                // the rest is not audio
            }
            best = Math.max(best, ms);
        }
        return (long) (best * 1000);
    }

    // each ADTS frame is 1024 samples at the rate in its header; a frame counts
    // when it is whole and the next one starts where it ends
    static long adtsDuration(byte[] data) {
        long us = 0;
        int i = 0;
        while (i + 7 <= data.length) {
            int rate = (data[i + 2] >> 2) & 0x0F;
            int len = ((data[i + 3] & 0x03) << 11) | ((data[i + 4] & 0xFF) << 3) | ((data[i + 5] & 0xE0) >> 5);
            if (isAdtsSync(data, i) && rate < ADTS_RATES.length && len >= 7 && i + len <= data.length
                    && (i + len + 2 > data.length || isAdtsSync(data, i + len))) {
                us += 1024L * 1000000L / ADTS_RATES[rate];
                i += len;
            } else {
                i++;
            }
        }
        return us;
    }

    private static boolean isAdtsSync(byte[] data, int i) {
        return (data[i] & 0xFF) == 0xFF && (data[i + 1] & 0xF6) == 0xF0;
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public synchronized void start() throws MediaException {
        prefetch();
        if (state == STARTED) {
            return;
        }
        if (positionUs >= durationUs) {
            positionUs = 0;
        }
        // Listeners get no STARTED event here, unlike MMAPI, which sends one on each start; stop
        // and close likewise send no STOPPED or CLOSED event, and END_OF_MEDIA is the only event
        // this stub sends.
        state = STARTED;
        startedAt = System.currentTimeMillis();
        playing = new Thread(this, "FramePlayer");
        playing.start();
    }

    // plays out the audio, then reports its end from this thread
    public void run() {
        synchronized (this) {
            long end = startedAt + (durationUs - positionUs) / 1000;
            long left;
            while (playing == Thread.currentThread() && (left = end - System.currentTimeMillis()) > 0) {
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    return;
                }
            }
            if (playing != Thread.currentThread()) {
                return;
            }
            playing = null;
            positionUs = durationUs;
            state = PREFETCHED;
        }
        Object[] targets;
        synchronized (listeners) {
            targets = new Object[listeners.size()];
            listeners.copyInto(targets);
        }
        for (int i = 0; i < targets.length; i++) {
            ((PlayerListener) targets[i]).playerUpdate(this, PlayerListener.END_OF_MEDIA, new Long(durationUs));
        }
    }

    public synchronized void stop() throws MediaException {
        checkOpen();
        if (state == STARTED) {
            positionUs = getMediaTime();
            halt();
            state = PREFETCHED;
        }
    }

    private void halt() {
        playing = null;
        notifyAll();
    }

    public synchronized void deallocate() {
        checkOpen();
        if (state == STARTED) {
            positionUs = getMediaTime();
            halt();
        }
        if (state >= PREFETCHED) {
            state = REALIZED;
        }
    }

    public synchronized void close() {
        halt();
        stream = null;
        state = CLOSED;
        listeners.removeAllElements();
    }

    public synchronized long setMediaTime(long now) throws MediaException {
        checkOpen();
        if (state == UNREALIZED) {
            throw new IllegalStateException("Player is not realized");
        }
        positionUs = Math.max(0, Math.min(now, durationUs));
        startedAt = System.currentTimeMillis();
        return positionUs;
    }

    public synchronized long getMediaTime() {
        if (state != STARTED) {
            return positionUs;
        }
        return Math.min(durationUs, positionUs + (System.currentTimeMillis() - startedAt) * 1000);
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized long getDuration() {
        return state == UNREALIZED || state == CLOSED ? TIME_UNKNOWN : durationUs;
    }

    /**
     * Returns the type in any state, unlike MMAPI, which throws IllegalStateException while the
     * player is unrealized or closed.
     */
    public String getContentType() {
        return type;
    }

    /**
     * The count is dropped after the zero check, so the media plays once, unlike MMAPI, which
     * plays it count times or forever for -1; nor is a started or closed player refused here.
     */
    public void setLoopCount(int count) {
        if (count == 0) {
            throw new IllegalArgumentException("Loop count is 0");
        }
    }

    public void addPlayerListener(PlayerListener listener) {
        if (listener != null) {
            listeners.addElement(listener);
        }
    }

    public void removePlayerListener(PlayerListener listener) {
        listeners.removeElement(listener);
    }

    /**
     * No state check here, unlike MMAPI, where asking an unrealized or closed player for its
     * controls throws IllegalStateException.
     */
    public Control[] getControls() {
        return new Control[] { this };
    }

    public Control getControl(String name) {
        if ("VolumeControl".equals(name) || "javax.microedition.media.control.VolumeControl".equals(name)) {
            return this;
        }
        return null;
    }

    public synchronized int setLevel(int value) {
        level = Math.max(0, Math.min(100, value));
        return level;
    }

    public synchronized int getLevel() {
        return level;
    }

    public synchronized void setMute(boolean mute) {
        muted = mute;
    }

    public synchronized boolean isMuted() {
        return muted;
    }

    private void checkOpen() {
        if (state == CLOSED) {
            throw new IllegalStateException("Player is closed");
        }
    }
}
