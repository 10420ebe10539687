/*
 * Buffers downloaded audio as a queue of byte-array chunks between a producer that calls put and a
 * consumer that calls drain. The chunk vector and byte count are guarded by the instance lock.
 * drain swaps the whole vector out, so the producer can keep adding while the old chunks are read.
 * Errors are shown on the MessageScreen instead of being thrown. The ended flag and the MIME type
 * are carried alongside the data for the reader.
 */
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
        Logger.log("Current mime type: " + mimeType);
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
        Logger.log("Size: " + chunks.size());
        // True only at exactly capacity-1 chunks; for example, a capacity of 10 is full at 9.
        if (chunks.size() == capacity - 1) return true;
        return false;
    }

    public final void put(ByteArrayOutputStream data) throws Exception {
        Logger.log("Putting " + chunks.size());
        try {
            // Twice the size is requested because toByteArray() makes a copy while data still
            // holds its own bytes.
            if (checkMemory(data.size() * 2)) {
                ByteArrayInputStream stream = new ByteArrayInputStream(data.toByteArray());
                synchronized (this) {
                    chunks.addElement(stream);
                    bufferedBytes += data.size();
                }
                data.close();
            }
        } catch (Exception error) {
            // Any failure, including the out-of-memory exception, is reported and the chunk is not
            // added.
            reportError("Cannot put data: " + error.getMessage());
        }
    }

    // runs the garbage collector once before giving up on the requested amount
    private static boolean checkMemory(int request) throws Exception {
        Runtime r = Runtime.getRuntime();
        // For example, a request of 40000 bytes with 30000 free triggers a gc; if fewer than 40001
        // bytes are then free, the exception is thrown.
        if (request >= r.freeMemory()) {
            Logger.log("Out of memory: available - " + r.freeMemory() + "; reserved package - " + request);
            Logger.log("Starting gc..");
            System.gc();
            Logger.log("Now available: " + r.freeMemory());
            if (request >= r.freeMemory()) {
                throw new Exception("Out of memory: available memory is less than required");
            }
        }
        return true;
    }

    public final InputStream drain() throws Exception {
        Vector el = null;
        synchronized (this) {
            if (!chunks.isEmpty()) {
                el = chunks;
                // A fresh vector replaces the old one under the lock, so put never touches the
                // chunks being read.
                chunks = new Vector(capacity);
                bufferedBytes = 0;
            }
        }
        if (el != null) {
            Logger.log("Getting " + el.size());
            try {
                // The detached chunks are chained in insertion order into one stream. null is
                // returned when the buffer was empty or on error.
                return new SequenceInputStream(el.elements());
            } catch (Exception error) {
                reportError("Cannot get data: " + error.getMessage());
                return null;
            }
        }
        return null;
    }

    public final synchronized void clear() {
        Logger.log("Clearing buffer..." + chunks.size());
        // Drops every chunk under the same lock as put and drain.
        chunks.setSize(0);
        bufferedBytes = 0;
    }
}
