/*
 * Checks the app's network classes against small local servers started by serve, each answering a
 * fixed list of replies in turn, and against the tracks under stubs/tracks. Every request line and
 * header these servers read is added to requests, which later checks search. LinkAnalyzer,
 * UrlParser and NetConnection are called directly. ShoutCastGrabber fills a StreamBuffer that the
 * test polls until audio arrives. The error and ticker cases also drive the running phone's radio
 * screen.
 */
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
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** How links are resolved, how stream headers and the now-playing feed are read. */
public class NetworkRulesTest extends Phone {

    /**
     * A host and port with no path, used as a link that already points at a stream.
     */
    private static final String STREAM = "http://relay.radio.example:8058";
    /**
     * A Vector, as server threads add lines while the test thread reads them; it is never cleared,
     * so it holds the requests of every test in this class.
     */
    private static final List<String> requests = new Vector<>();

    /** Answers one request after another with these bytes, and returns its address. */
    private static String serve(byte[]... answers) throws IOException {
        // Port 0 picks a free port, and the loopback address keeps the listener on this machine.
        // It is open before the thread starts, so the returned address can be used at once.
        ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try (ServerSocket l = listener) {
                for (byte[] answer : answers) {
                    // Each answer serves exactly one connection; after the last one the listener
                    // is closed, so a further request finds no server.
                    try (Socket client = l.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
                        // The head is read up to the first blank line before the answer goes out;
                        // a request body is not read.
                        for (String line = in.readLine(); line != null && !line.trim().isEmpty(); line = in.readLine()) {
                            requests.add(line); // the request line and its headers
                        }
                        // The answer is written as is and the socket is closed after it, which is
                        // how the client learns where the body ends.
                        client.getOutputStream().write(answer);
                    }
                }
            } catch (IOException e) {
                // the client went away
            }
        }).start();
        return "http://localhost:" + listener.getLocalPort();
    }

    private static byte[] text(String status, String body) {
        // No Content-Length is sent, so a reader must read to the end of the stream;
        // textWithoutLengthIsReadToItsEnd relies on that.
        return ("HTTP/1.0 " + status + "\r\nContent-Type: text/plain\r\n\r\n" + body).getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String page(String status, String body) throws IOException {
        return serve(text(status, body));
    }

    private static String stream(String header, String track) throws IOException {
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        answer.write(header.getBytes(StandardCharsets.ISO_8859_1));
        // The header and the track's bytes go out as one answer, so the grabber sees the ICY
        // status and headers, then audio.
        answer.write(Files.readAllBytes(Paths.get(track)));
        return serve(answer.toByteArray());
    }

    @Test
    public void linksResolveToTheirStream() throws Exception {
        assertEquals("a stream as it is", STREAM, new LinkAnalyzer(STREAM).resolve());
        // The served body lists STREAM/Live after #EXTM3U, and that line is the result.
        assertEquals("a playlist", STREAM + "/Live", new LinkAnalyzer(page("200 OK", "#EXTM3U\r\n" + STREAM + "/Live\r\n") + "/list.m3u").resolve());
        assertEquals("a link to a link", STREAM, new LinkAnalyzer(page("200 OK", STREAM) + "/listen?id=7").resolve());
        // Two servers: the inner one serves STREAM, and the outer one answers 302 with an HTML
        // link to the inner one's /List.pls. Getting STREAM back shows that the link in the 302
        // body is followed.
        String moved = page("302 Found", "<a href=\"" + page("200 OK", STREAM + "\n") + "/List.pls\">moved</a>");
        assertEquals("a redirect", STREAM, new LinkAnalyzer(moved + "/old.m3u").resolve());
        assertTrue("the redirect keeps its case", requests.contains("GET /List.pls HTTP/1.1"));
    }

    @Test
    public void textWithoutLengthIsReadToItsEnd() throws Exception {
        NetConnection feed = new NetConnection(page("200 OK", "<song/>"), false);
        // The result is read only after isFinished turns true.
        Phone.waitFor("the text", feed::isFinished);
        assertEquals("<song/>", feed.getResult());
    }

    @Test
    public void pagesAreNotStreams() {
        try {
            // Through the JVM's proxy this reaches the radio server of stubs/, which answers 404
            // for a proxied path it does not know.
            new LinkAnalyzer("http://www.radio.example/index.html").resolve();
            fail("a page is not a source");
        } catch (IOException e) {
            assertEquals("Cannot get URL: invalid server source", e.getMessage());
        }
    }

    @Test
    public void urlsGetTheirSchemesDefaultPort() {
        // A URL that names no port gets its scheme's well-known port, and one with no path gets
        // "/".
        assertEquals("80", new UrlParser("http://www.radio.example/musiclinks/stream_16.m3u").port);
        assertEquals("554", new UrlParser("rtsp://media.radio.example/live").port);
        UrlParser relay = new UrlParser(STREAM);
        assertEquals("relay.radio.example", relay.host);
        assertEquals("8058", relay.port);
        assertEquals("/", relay.path);
    }

    @Test
    public void contentTypesOfStreams() throws Exception {
        // Each case holds the type sent, the type the buffer must end with, and the track sent
        // after the header. The second sends application/ogg with MP3 bytes and expects
        // audio/mpeg, so the declared type alone does not decide.
        String[][] cases = {
            {"audio/aacp", "audio/aacp", "stubs/tracks/24k-aac/Square Roots - Low Hum.aac"},
            {"application/ogg", "audio/mpeg", "stubs/tracks/16k-mp3/Square Roots - Low Hum.mp3"},
        };
        for (String[] c : cases) {
            StreamBuffer buffer = new StreamBuffer(10, null);
            // "none" is set first, so a match shows that the grabber replaced it.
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
        // A bare 302 with a Location header and no body.
        String moved = serve(("HTTP/1.0 302 Found\r\nLocation: " + target + "/Live\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        StreamBuffer buffer = new StreamBuffer(10, null);
        ShoutCastGrabber grabber = new ShoutCastGrabber(null, moved, buffer);
        Phone.waitFor("the redirected stream", () -> !buffer.isEmpty());
        grabber.stop();
        assertTrue(requests.contains("GET /Live HTTP/1.1"));
        assertTrue("the request names its host", requests.contains("Host: " + target.substring("http://".length())));
        assertTrue("no metadata blocks are asked for, as none are taken out", requests.contains("Icy-MetaData:0"));
    }

    @Test
    public void errorHeaderIsShownAndNotPlayed() throws Exception {
        // An ICY status other than 200; the screen is expected to show its code, 401.
        String error = "ICY 401 Service Unavailable error\r\n\r\n";
        StreamBuffer buffer = new StreamBuffer(10, null);
        ShoutCastGrabber grabber = new ShoutCastGrabber(null, stream(error, "stubs/tracks/32k-mp3/Tremolo Club - Wobble.mp3"), buffer);
        // A fixed second lets the grabber read what follows the header; the buffer must still be
        // empty after it.
        Thread.sleep(1000);
        grabber.stop();
        assertTrue("what follows an error is no audio", buffer.isEmpty());

        Phone.screen(RadioScreen.class);
        Phone.settings().put("radio", "* 32k MP3 (dialup)"); // as the stream list stores a station
        // The stored stream now points at a local server whose only answer is the error header.
        Phone.settings().put("stream", serve(error.getBytes(StandardCharsets.ISO_8859_1)));
        Phone.press(Canvas.UP);
        assertTrue(new Phone.Painted(Phone.screen(MessageScreen.class)).shows("401"));
        // A working link is put back before Fire, so the radio screen that follows has a station
        // it can reach.
        Phone.settings().put("stream", "http://www.radio.example/musiclinks/stream_32.m3u");
        Phone.press(Canvas.FIRE);
        Phone.screen(RadioScreen.class);
    }

    @Test
    public void songsWithoutACoverKeepTheTitlesComing() throws Exception {
        Phone.screen(RadioScreen.class);
        Phone.press(Canvas.DOWN); // stops the radio's own ticker
        // Three answers for three requests: the first and third songs carry asin 0, and the second
        // names TremoloClubWobble, for which a cover is expected.
        String feed = serve(text("200 OK", song("A", "B", "0")), text("200 OK", song("C", "D", "TremoloClubWobble")),
                text("200 OK", song("E", "F", "0")));
        RadioTicker ticker = RadioTicker.getInstance(feed + "/now_playing.xml", radio, MessageScreen.getInstance());
        // task is read by reflection once the ticker has scheduled it; calling run by hand makes
        // the next fetch happen now instead of on the timer.
        TimerTask tick = Phone.waitFor("the ticker", () -> (TimerTask) Phone.field(ticker, "task"));
        Phone.waitFor("the first song", () -> "A - B".equals(Phone.field(radio, "nowPlaying")));
        tick.run();
        // The cover shows up as currentImage; it is kept for the comparison after the third song.
        Object cover = Phone.waitFor("the second song's cover", () -> Phone.field(radio, "currentImage"));
        assertEquals("C - D", Phone.field(radio, "nowPlaying"));
        tick.run();
        Phone.waitFor("the third song", () -> "E - F".equals(Phone.field(radio, "nowPlaying")));
        // One second gives any cover fetch time to land before currentImage is checked.
        Thread.sleep(1000);
        assertSame("no cover is fetched for a song without one", cover, Phone.field(radio, "currentImage"));
        ticker.stop();
        // Up plays the radio again for the tests that follow.
        Phone.press(Canvas.UP);
    }

    private static String song(String artist, String title, String asin) {
        // The same elements as the radio server's nowPlayingXml, without the XML declaration.
        return "<song><artist>" + artist + "</artist><title>" + title + "</title><asin>" + asin + "</asin></song>";
    }

    @Test
    public void stoppedGrabberReportsNothing() throws Exception {
        Phone.screen(RadioScreen.class);
        Phone.press(Canvas.UP);
        // This listener accepts but never answers, so the grabber is still waiting for a reply
        // when it is stopped.
        ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        ShoutCastGrabber grabber = new ShoutCastGrabber(radio, "http://localhost:" + listener.getLocalPort(), new StreamBuffer(10, null));
        try (ServerSocket l = listener; Socket client = l.accept()) {
            grabber.stop(); // as a new station or Stop does while the old one connects
        }
        // After the stop the grabber must not report to radio: a second later the radio still has
        // a player and is still the screen shown.
        Thread.sleep(1000);
        assertNotNull("the radio still plays", Phone.field(radio, "player"));
        assertSame(radio, Phone.current());
    }
}
