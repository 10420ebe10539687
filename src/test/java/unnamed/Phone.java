/*
 * Before the tests of a class run, the radio server is launched as its own JVM, and
 * MicroEmulator's Headless runner starts the mRadio MIDlet; the first radio screen is kept in the
 * static radio. After them, the server is stopped. Tests act through static helpers that read the
 * current Displayable, send game-action keys to it, walk menu lines and read private fields by
 * reflection. Every wait goes through waitFor, which polls every 100 ms for up to 30 seconds.
 * Painted records what a screen paints instead of drawing it.
 */
package unnamed;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.microemu.app.Headless;

/**
 * Runs mRadio as MicroEmulator runs it, without a window, next to the
 * stand-in radio server of stubs/, and presses its keys as a user does.
 * A test class that extends it gets its own phone.
 */
abstract class Phone {

    /** The server answers where the build points the JVM's proxy. */
    static final int PORT = Integer.getInteger("http.proxyPort");
    /**
     * The server process: startServer replaces it and stopServer ends it.
     */
    private static Process server;
    /**
     * Static, so all tests of a class share it; a test that restarts the MIDlet must point it at
     * the new screen.
     */
    static RadioScreen radio;

    @BeforeClass
    public static void startPhone() throws Exception {
        radio = start();
    }

    @AfterClass
    public static void stopPhone() throws Exception {
        stopServer();
    }

    static void startServer() throws Exception {
        // The server runs from target/stubs-classes with the proxy port and the tracks folder, and
        // its output goes to target/radio-server.log.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/stubs-classes",
                "radio.RadioServer", String.valueOf(PORT), "stubs/tracks")
                .redirectErrorStream(true).redirectOutput(new File("target/radio-server.log")).start();
        // Ready once a connection to the port succeeds. If the process has died, the exception
        // fails the wait at once instead of after 30 seconds.
        waitFor("the radio server", () -> {
            if (!server.isAlive()) {
                throw new IllegalStateException("the radio server stopped, see target/radio-server.log");
            }
            try (Socket s = new Socket("127.0.0.1", PORT)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
    }

    static void stopServer() throws Exception {
        // null when the server was never started.
        if (server != null) {
            server.destroy();
            // Waiting for the process to end means the port is free before a later startServer.
            server.waitFor();
        }
    }

    /** Starts the server and the MIDlet, and waits for the radio screen. */
    static RadioScreen start() throws Exception {
        startServer();
        // --rms memory keeps the record stores in memory instead of in files, and the JAD path
        // comes from the mradio.jad property.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "com.lannelor.player.mRadio",
            "--propertiesjad", System.getProperty("mradio.jad")});
        return waitFor("the radio screen", () -> current() instanceof RadioScreen ? (RadioScreen) current() : null);
    }

    static Displayable current() {
        // null until the MIDlet has a display, so waits on current() keep polling until then.
        return AppContext.getDisplay() == null ? null : AppContext.getDisplay().getCurrent();
    }

    static void press(int gameAction) {
        BaseScreen screen = (BaseScreen) current();
        // The game action is turned into the screen's own key code and passed to keyPressed on the
        // test thread.
        screen.keyPressed(screen.getKeyCode(gameAction));
    }

    /** Waits until the display shows a screen of this kind. */
    static <T> T screen(Class<T> kind) {
        // A subclass counts, so screen(BaseScreen.class) returns whatever BaseScreen is shown.
        return waitFor(kind.getSimpleName(), () -> kind.isInstance(current()) ? kind.cast(current()) : null);
    }

    /** From the radio screen or a list, chooses the line with this label; returns the next screen. */
    static Displayable choose(String label) {
        BaseMenuScreen menu = select(label);
        // Waits for the display to leave the list; a label whose choice keeps the same screen
        // times out.
        return waitFor("the screen of " + label, () -> current() != menu ? current() : null);
    }

    static BaseMenuScreen select(String label) {
        // From a screen that is not a list, such as the radio screen, Fire opens the menu first.
        if (!(screen(BaseScreen.class) instanceof BaseMenuScreen)) {
            press(Canvas.FIRE);
        }
        BaseMenuScreen menu = screen(BaseMenuScreen.class);
        // Fails at once and names the labels, rather than pressing keys with no end.
        if (!menu.labels.contains(label)) {
            throw new AssertionError("no line " + label + " in " + menu.labels);
        }
        // Moves one line per key toward the label's index; from position 1 to a label at index 3
        // takes two Down presses. With duplicate labels, indexOf gives the first one.
        while (!label.equals(menu.labels.elementAt(menu.position))) {
            press(menu.labels.indexOf(label) > menu.position ? Canvas.DOWN : Canvas.UP);
        }
        press(Canvas.FIRE);
        // Returns the list, not the next screen, so choose can wait for the display to leave it.
        return menu;
    }

    /** The player that plays now, once it is started. */
    static Player playing() {
        return waitFor("a started player", () -> {
            // peekInstance is read on each poll, so the wait follows a radio screen that has been
            // replaced.
            Object streamPlayer = field(RadioScreen.peekInstance(), "player");
            // Only a STARTED player counts, and player1 is checked before player2.
            for (String name : new String[] {"player1", "player2"}) {
                Player p = streamPlayer == null ? null : (Player) field(streamPlayer, name);
                if (p != null && p.getState() == Player.STARTED) {
                    return p;
                }
            }
            return null;
        });
    }

    static SettingsStore settings() {
        return (SettingsStore) field(RadioScreen.peekInstance(), "settings");
    }

    static Object field(Object target, String name) {
        try {
            // getDeclaredField looks only at the object's own class, so a field declared in a
            // superclass is not found and the test fails.
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // ISO-8859-1 maps each byte to one char, so no byte is lost in the text.
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    static String between(String text, String open, String close) {
        // from points just past the first match of open; if close does not follow it, substring
        // throws.
        int from = text.indexOf(open) + open.length();
        return text.substring(from, text.indexOf(close, from));
    }

    /** Waits until the value is there (true, or not null) and returns it. */
    static <T> T waitFor(String what, Callable<T> value) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            try {
                T v = value.call();
                // A Boolean false counts as not there, so the same helper waits on conditions and
                // on values.
                if (v != null && !Boolean.FALSE.equals(v)) {
                    return v;
                }
                Thread.sleep(100);
            } catch (Exception e) {
                // Any exception from the value, including the dead-server check, fails the test at
                // once instead of being retried.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** What a screen paints: its strings and its images. */
    static final class Painted extends Graphics {
        final List<String> strings = new ArrayList<>();
        final List<Image> images = new ArrayList<>();

        Painted(BaseScreen screen) {
            // Paints once in the constructor, so each Painted is one snapshot; a later state needs
            // a new Painted.
            screen.paint(this);
        }

        boolean shows(String text) {
            // Strings are joined with nothing between them, so text split over several drawString
            // calls still matches.
            return String.join("", strings).contains(text);
        }

        public void drawString(String s, int x, int y, int anchor) {
            strings.add(s);
        }

        public void drawImage(Image img, int x, int y, int anchor) {
            images.add(img);
        }

        public void drawRect(int x, int y, int w, int h) {
        }

        public void fillRect(int x, int y, int w, int h) {
        }

        public void setClip(int x, int y, int w, int h) {
        }

        public void setColor(int rgb) {
        }

        public void setFont(Font font) {
        }
    }
}
