/*
 * Joins the InputStreams from an Enumeration into one stream. It reads each stream to its end,
 * closes it and moves on to the next; once the enumeration runs out, current becomes null and
 * every read returns -1.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

public final class SequenceInputStream extends InputStream
{

    public Enumeration streams;
    public InputStream current;

    public SequenceInputStream(Enumeration streams)
    {
        this.streams = streams;

        try
        {
            this.nextStream();
        }
        catch (IOException e)
        {
            throw new Error("panic");
        }
    }

    private void nextStream() throws IOException
    {
        if (current != null)
        {
            current.close();
        }

        current = (streams.hasMoreElements() ? (InputStream) streams.nextElement() : null);
    }

    public final int read() throws IOException
    {
        if (current == null) return -1;

        int result;
        if ((result = current.read()) == -1)
        {
            this.nextStream();
            return this.read();
        }

        return result;
    }

    public final int read(byte[] buf, int pos, int len) throws IOException
    {
        if (current == null) return -1;

        int result = current.read(buf, pos, len);
        // A count of zero or less counts as the end of the current stream: the read moves to the
        // next stream and retries with the same arguments.
        if (result <= 0)
        {
            this.nextStream();
            return this.read(buf, pos, len);
        }

        return result;
    }

    public final void close() throws IOException
    {
        // Closing walks through every remaining stream, closing the current one at each step,
        // until the enumeration is empty.
        do
        {
            this.nextStream();
        }
        while (current != null);
    }
}
