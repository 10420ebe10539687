package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** How links are resolved and how stream headers are read. */
public class NetworkRulesTest extends Phone {

    private static final String STREAM = "http://relay.radio.example:8058";
    private static final List<String> requests = new Vector<>();

    /** Answers one request with these bytes, and returns its address. */
    private static String serve(byte[] answer) throws IOException {
        ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try (ServerSocket l = listener; Socket client = l.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
                requests.add(in.readLine());
                for (String line = in.readLine(); line != null && !line.trim().isEmpty(); line = in.readLine()) {
                    // the request's headers
                }
                client.getOutputStream().write(answer);
            } catch (IOException e) {
                // the client went away
            }
        }).start();
        return "http://localhost:" + listener.getLocalPort();
    }

    private static String page(String status, String body) throws IOException {
        return serve(("HTTP/1.0 " + status + "\r\nContent-Type: text/plain\r\n\r\n" + body).getBytes(StandardCharsets.ISO_8859_1));
    }

    private static String stream(String header, String track) throws IOException {
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        answer.write(header.getBytes(StandardCharsets.ISO_8859_1));
        answer.write(Files.readAllBytes(Paths.get(track)));
        return serve(answer.toByteArray());
    }

    @Test
    public void linksResolveToTheirStream() throws Exception {
        assertEquals("a stream as it is", STREAM, new LinkAnalyzer(STREAM).resolve());
        assertEquals("a playlist", STREAM, new LinkAnalyzer(page("200 OK", "#EXTM3U\r\n" + STREAM + "\r\n") + "/list.m3u").resolve());
        assertEquals("a link to a link", STREAM, new LinkAnalyzer(page("200 OK", STREAM) + "/listen?id=7").resolve());
        String moved = page("302 Found", "<a href=\"" + page("200 OK", STREAM + "\n") + "/list.pls\">moved</a>");
        assertEquals("a redirect", STREAM, new LinkAnalyzer(moved + "/old.m3u").resolve());
    }

    @Test
    public void pagesAreNotStreams() {
        try {
            new LinkAnalyzer("http://www.radio.example/index.html").resolve();
            fail("a page is not a source");
        } catch (IOException e) {
            assertEquals("Cannot get URL: invalid server source", e.getMessage());
        }
    }

    @Test
    public void urlsGetTheirSchemesDefaultPort() {
        assertEquals("80", new UrlParser("http://www.radio.example/musiclinks/stream_16.m3u").port);
        assertEquals("554", new UrlParser("rtsp://media.radio.example/live").port);
        UrlParser relay = new UrlParser(STREAM);
        assertEquals("relay.radio.example", relay.host);
        assertEquals("8058", relay.port);
        assertEquals("/", relay.path);
    }

    @Test
    public void contentTypesOfStreams() throws Exception {
        String[][] cases = {
            {"audio/aacp", "audio/aacp", "stubs/tracks/24k-aac/Square Roots - Low Hum.aac"},
            {"application/ogg", "audio/mpeg", "stubs/tracks/16k-mp3/Square Roots - Low Hum.mp3"},
        };
        for (String[] c : cases) {
            StreamBuffer buffer = new StreamBuffer(10, null);
            buffer.setMimeType("none");
            ShoutCastGrabber grabber = new ShoutCastGrabber(null, stream("ICY 200 OK\r\ncontent-type: " + c[0] + "\r\nicy-br:24\r\n\r\n", c[2]), buffer);
            Phone.waitFor("the stream's audio", () -> !buffer.isEmpty());
            grabber.stop();
            assertEquals(c[1], buffer.getMimeType());
        }
    }

    @Test
    public void redirectIsFollowedToTheStream() throws Exception {
        String target = stream("ICY 200 OK\r\ncontent-type: audio/mpeg\r\n\r\n", "stubs/tracks/16k-mp3/Tremolo Club - Wobble.mp3");
        String moved = serve(("HTTP/1.0 302 Found\r\nLocation: " + target + "/live\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        StreamBuffer buffer = new StreamBuffer(10, null);
        ShoutCastGrabber grabber = new ShoutCastGrabber(null, moved, buffer);
        Phone.waitFor("the redirected stream", () -> !buffer.isEmpty());
        grabber.stop();
        assertTrue(requests.contains("GET /live HTTP/1.1"));
    }

    @Test
    public void errorHeaderIsShown() throws Exception {
        RadioScreen radio = Phone.screen(RadioScreen.class);
        ShoutCastGrabber grabber = new ShoutCastGrabber(radio, serve("ICY 401 Service Unavailable error\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1)), new StreamBuffer(10, null));
        MessageScreen error = Phone.screen(MessageScreen.class);
        assertTrue(new Phone.Painted(error).shows("401"));
        grabber.stop();
        Phone.press(Canvas.FIRE);
        Phone.screen(RadioScreen.class);
    }

    @Test
    public void stoppedGrabberReportsNothing() throws Exception {
        Phone.screen(RadioScreen.class);
        Phone.press(Canvas.UP);
        ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        ShoutCastGrabber grabber = new ShoutCastGrabber(radio, "http://localhost:" + listener.getLocalPort(), new StreamBuffer(10, null));
        try (ServerSocket l = listener; Socket client = l.accept()) {
            grabber.stop(); // as a new station or Stop does while the old one connects
        }
        Thread.sleep(1000);
        assertNotNull("the radio still plays", Phone.field(radio, "player"));
        assertSame(radio, Phone.current());
    }
}
