/*
 * Stand-in radio server, see README.md. It answers on this machine for the
 * hosts that the app names: the JVM reaches it as its HTTP proxy, and through
 * stubs/hosts for the stream sockets. It serves
 *   <name>.m3u                 a playlist that points at the stream <name> here
 *   /<name> (a direct request) that stream: an ICY header, then the tracks of
 *                              stubs/tracks/<bitrate>k-<mp3|aac>, looping, paced at
 *                              the bitrate; the bitrate is the first number in
 *                              <name> (64 if none), AAC when <name> says "aac"
 *   /now_playing.xml           artist, title and asin of the track being sent
 *   /images/P/<asin>.01.jpg    that track's cover, from stubs/tracks/covers
 * Tracks are named "Artist - Title". Run: java radio.RadioServer [port [tracks dir]]
 */
package radio;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;

public final class RadioServer {

    private final int port;
    private final File tracks;
    private volatile String nowPlaying;

    private RadioServer(int port, File tracks) {
        this.port = port;
        this.tracks = tracks;
        File[] first = listTracks(new File(tracks, "32k-mp3"));
        nowPlaying = first.length > 0 ? trackName(first[0]) : null;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8058;
        File tracks = new File(args.length > 1 ? args[1] : "stubs/tracks");
        RadioServer server = new RadioServer(port, tracks);
        ServerSocket listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("Radio server on port " + port + ", tracks in " + tracks);
        while (true) {
            final Socket client = listener.accept();
            new Thread(() -> server.serve(client)).start();
        }
    }

    private void serve(Socket client) {
        try (Socket socket = client) {
            String request = readRequest(socket.getInputStream());
            String[] words = request.split("\\s+");
            if (words.length < 2 || !words[0].equals("GET")) {
                reply(socket.getOutputStream(), "400 Bad Request", "text/plain", new byte[0]);
                return;
            }
            String target = words[1];
            boolean proxied = target.startsWith("http://");
            int slash = target.indexOf('/', 7);
            String path = !proxied ? target : slash < 0 ? "/" : target.substring(slash);
            OutputStream out = socket.getOutputStream();
            if (path.endsWith(".m3u")) {
                String name = path.substring(path.lastIndexOf('/') + 1, path.length() - 4);
                if (listTracks(streamDir(name)).length == 0) {
                    reply(out, "404 Not Found", "text/plain", new byte[0]);
                } else {
                    reply(out, "200 OK", "audio/x-mpegurl", ("http://localhost:" + port + "/" + name + "\r\n").getBytes("UTF-8"));
                }
            } else if (path.equals("/now_playing.xml")) {
                reply(out, "200 OK", "text/xml", nowPlayingXml().getBytes("UTF-8"));
            } else if (path.startsWith("/images/P/") && path.endsWith(".01.jpg")) {
                File cover = findCover(path.substring("/images/P/".length(), path.length() - ".01.jpg".length()));
                if (cover == null) {
                    reply(out, "404 Not Found", "text/plain", new byte[0]);
                } else {
                    reply(out, "200 OK", "image/jpeg", Files.readAllBytes(cover.toPath()));
                }
            } else if (!proxied) {
                stream(out, path.substring(1));
            } else {
                reply(out, "404 Not Found", "text/plain", new byte[0]);
            }
        } catch (IOException | InterruptedException e) {
            // the listener went away
        }
    }

    private static String readRequest(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            head.write(c);
            String text = head.toString("ISO-8859-1");
            if (text.endsWith("\r\n\r\n") || text.endsWith("\n\n")) {
                break;
            }
        }
        return head.toString("ISO-8859-1");
    }

    private static void reply(OutputStream out, String status, String type, byte[] body) throws IOException {
        String head = "HTTP/1.0 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes("ISO-8859-1"));
        out.write(body);
        out.flush();
    }

    private static int bitrate(String name) {
        int i = 0;
        while (i < name.length() && !Character.isDigit(name.charAt(i))) {
            i++;
        }
        int j = i;
        while (j < name.length() && Character.isDigit(name.charAt(j))) {
            j++;
        }
        return i < j ? Integer.parseInt(name.substring(i, j)) : 64;
    }

    private static boolean isAac(String name) {
        return name.toLowerCase().contains("aac");
    }

    private File streamDir(String name) {
        return new File(tracks, bitrate(name) + "k-" + (isAac(name) ? "aac" : "mp3"));
    }

    private static File[] listTracks(File dir) {
        File[] files = dir.listFiles(File::isFile);
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    private static String trackName(File file) {
        String name = file.getName();
        return name.substring(0, name.lastIndexOf('.'));
    }

    // the asin of a track is its name without spaces and signs
    private static String asin(String track) {
        return track.replaceAll("[^A-Za-z0-9]", "");
    }

    private File findCover(String asin) {
        for (File cover : listTracks(new File(tracks, "covers"))) {
            if (asin(trackName(cover)).equals(asin)) {
                return cover;
            }
        }
        return null;
    }

    private String nowPlayingXml() {
        String track = nowPlaying;
        int dash = track == null ? -1 : track.indexOf(" - ");
        String artist = dash < 0 ? "Unknown" : track.substring(0, dash);
        String title = dash < 0 ? String.valueOf(track) : track.substring(dash + 3);
        // Real ASINs are ten-character product codes; this stub sends a string made from the track
        // name, or 0 when no cover file matches it.
        String asin = track != null && findCover(asin(track)) != null ? asin(track) : "0";
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<song>\n<artist>" + escape(artist) + "</artist>\n<title>"
                + escape(title) + "</title>\n<asin>" + asin + "</asin>\n</song>\n";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // sends the tracks one after another, no faster than the bitrate
    private void stream(OutputStream out, String name) throws IOException, InterruptedException {
        File[] list = listTracks(streamDir(name));
        if (list.length == 0) {
            out.write("ICY 404 Resource Not Available\r\n\r\n".getBytes("ISO-8859-1"));
            return;
        }
        int bytesPerSecond = bitrate(name) * 1000 / 8;
        // Request headers are never read, so an Icy-MetaData request has no effect and no
        // icy-metaint or metadata blocks are sent; a SHOUTcast server that is asked with
        // Icy-MetaData:1 interleaves them.
        out.write(("ICY 200 OK\r\ncontent-type:" + (isAac(name) ? "audio/aacp" : "audio/mpeg") + "\r\nicy-name:" + name
                + "\r\nicy-br:" + bitrate(name) + "\r\n\r\n").getBytes("ISO-8859-1"));
        long start = System.currentTimeMillis();
        long sent = 0;
        for (int track = 0; ; track = (track + 1) % list.length) {
            byte[] data = Files.readAllBytes(list[track].toPath());
            nowPlaying = trackName(list[track]);
            int pos = 0;
            while (pos < data.length) {
                long due = (System.currentTimeMillis() - start) * bytesPerSecond / 1000;
                int n = (int) Math.min(data.length - pos, due - sent);
                if (n <= 0) {
                    Thread.sleep(100);
                    continue;
                }
                out.write(data, pos, n);
                out.flush();
                pos += n;
                sent += n;
            }
        }
    }
}
