package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

public final class StreamBuffer {
    private Vector chunks;
    private int bufferedBytes;
    private boolean ended;
    private int capacity = 10;
    private static byte marker = 0;
    private MessageScreen listener;
    private String mimeType = "audio/mpeg";

    public StreamBuffer(int capacity, MessageScreen listener) {
        this.capacity = capacity;

        this.listener = listener;

        chunks = new Vector(capacity);
    }

    private void reportError(String error) {
        if (listener != null) {
            listener.show(error);
        }
    }

    public final void setMimeType(String mimeType) {
        this.mimeType = mimeType;
        Logger.log(new StringBuffer().append("Current mime type: ").append(mimeType).toString());
    }

    public final String getMimeType() {
        return mimeType;
    }

    public static byte getMarker() {
        return marker;
    }

    public final boolean isEmpty() {
        return chunks.isEmpty();
    }

    public final boolean isEnded() {
        return ended;
    }

    public final void setEnded(boolean ended) {
        this.ended = ended;
    }

    public final boolean isFull() {
        Logger.log(new StringBuffer().append("Size: ").append(chunks.size()).toString());
        if (chunks.size() == capacity - 1) return true;
        return false;
    }

    public final void put(ByteArrayOutputStream data) throws Exception {
        Logger.log(new StringBuffer().append("Putting ").append(Integer.toString(chunks.size())).toString());
        try {
            if (checkMemory(data.size() * 2)) {
                ByteArrayInputStream stream = new ByteArrayInputStream(data.toByteArray());
                synchronized (this) {
                    chunks.addElement(stream);
                    bufferedBytes += data.size();
                }
                data.close();
            }
        } catch (Exception error) {
            reportError(new StringBuffer().append("Cannot put data: ").append(error.getMessage()).toString());
        }
    }

    // runs the garbage collector once before giving up on the requested amount
    private static boolean checkMemory(int request) throws Exception {
        Runtime r = Runtime.getRuntime();
        if (request >= r.freeMemory()) {
            Logger.log(new StringBuffer().append("Out of memory: available - ").append(r.freeMemory()).append("; reserved package - ").append(request).toString());
            Logger.log("Starting gc..");
            System.gc();
            Logger.log(new StringBuffer().append("Now available: ").append(r.freeMemory()).toString());
            if (request >= r.freeMemory()) {
                throw new Exception("Out of memory: available memory is less than required");
            }
        }
        return true;
    }

    public final InputStream drain() throws Exception {
        Vector el = null;
        SequenceInputStream seq;
        synchronized (this) {
            if (!chunks.isEmpty()) {
                el = chunks;
                chunks = new Vector(capacity);
                bufferedBytes = 0;
            }
        }
        if (el != null) {
            Logger.log(new StringBuffer().append("Getting ").append(Integer.toString(el.size())).toString());
            try {
                seq = new SequenceInputStream(el.elements());
                return seq;
            } catch (Exception error) {
                reportError(new StringBuffer().append("Cannot get data: ").append(error.getMessage()).toString());
                return null;
            }
        }
        return null;
    }

    public final synchronized void clear() {
        Logger.log(new StringBuffer().append("Clearing buffer...").append(Integer.toString(chunks.size())).toString());
        chunks.setSize(0);
        bufferedBytes = 0;
    }
}
