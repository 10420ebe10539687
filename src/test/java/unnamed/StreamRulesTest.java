/*
 * Checks the stream path without a screen: StreamBuffer collecting chunks and handing them out as
 * one stream, the app's SequenceInputStream joining streams, and StreamPlayer making a player from
 * a buffer. It does not extend Phone, so no emulator is started; only Phone's static waitFor and
 * field are used.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import javax.microedition.media.Player;

import org.junit.Test;

/** How the stream is buffered and handed to the players. */
public class StreamRulesTest {

    private static ByteArrayOutputStream chunk(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A ByteArrayOutputStream holding a copy of data, the form that put takes.
        out.write(data, 0, data.length);
        return out;
    }

    @Test
    public void bufferIsFullOneBeforeItsCapacityAndDrainsInOrder() throws Exception {
        // With capacity 3 the buffer reports full after two chunks, one fewer than its capacity.
        StreamBuffer buffer = new StreamBuffer(3, null);
        buffer.put(chunk("ab".getBytes()));
        assertFalse(buffer.isFull());
        buffer.put(chunk("cd".getBytes()));
        assertTrue(buffer.isFull());

        // drain hands out everything as one stream and empties the buffer; a second drain of the
        // empty buffer gives null, not an empty stream.
        InputStream drained = buffer.drain();
        assertTrue(buffer.isEmpty());
        assertNull(buffer.drain());
        assertEquals("abcd", new String(drained.readAllBytes()));
    }

    @Test
    public void sequenceReadsEachStreamInTurnPastEmptyOnes() throws Exception {
        Vector<InputStream> parts = new Vector<>();
        for (String part : new String[] {"ab", "", "cde"}) {
            parts.addElement(new ByteArrayInputStream(part.getBytes()));
        }
        SequenceInputStream in = new SequenceInputStream(parts.elements());
        byte[] buf = new byte[10];
        // A read stops at the end of the current part, so it gives 2 bytes, not 5. The empty part
        // is skipped, so read() gives 'c' next, then the last read gives "de" with 'e' at index 1;
        // at the end both forms return -1.
        assertEquals(2, in.read(buf, 0, 10));
        assertEquals('c', in.read());
        assertEquals(2, in.read(buf, 0, 10));
        assertEquals('e', buf[1]);
        assertEquals(-1, in.read(buf, 0, 10));
        assertEquals(-1, in.read());
    }

    @Test
    public void aacPlusPlaysAsAacOnAPhoneThatListsAac() throws Exception {
        StreamBuffer buffer = new StreamBuffer(10, null);
        // audio/aacp is not among the types the phone lists; the player is expected to change it
        // to audio/aac on both the buffer and the player.
        buffer.setMimeType("audio/aacp");
        buffer.put(chunk(Files.readAllBytes(Paths.get("stubs/tracks/24k-aac/Tremolo Club - Wobble.aac"))));
        buffer.setEnded(true);
        StreamPlayer streamPlayer = new StreamPlayer(null, buffer, 0, 80);
        streamPlayer.start();
        Player player = Phone.waitFor("the player", () -> (Player) Phone.field(streamPlayer, "player1"));
        streamPlayer.stop();
        assertEquals("audio/aac", buffer.getMimeType());
        assertEquals("audio/aac", player.getContentType());
    }
}
