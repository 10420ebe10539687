/*
 * Checks the radio screen on the shared phone, with the radio server supplying the stream, the
 * now-playing feed and covers. Before each test it waits until the radio screen shown is the one
 * Phone started. Tests read the screen by painting it into Phone.Painted, and read the players
 * through Phone.playing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.Before;
import org.junit.Test;

/** The radio screen's jobs: start, now playing, volume, stop and play, menu. */
public class RadioScreenTest extends Phone {

    @Before
    public void onRadioScreen() {
        assertSame(radio, Phone.screen(RadioScreen.class));
    }

    @Test
    public void startPlaysTheDefaultStation() {
        Player player = Phone.playing();
        assertEquals("audio/mpeg", player.getContentType());
        // MMAPI durations are in microseconds, so more than 1000000 means the player holds over a
        // second of audio.
        assertTrue("the player holds the stream's audio", player.getDuration() > 1000000);
    }

    @Test
    public void showsTheTrackBeingSentAndItsCover() throws Exception {
        Phone.press(Canvas.UP);
        String shown = Phone.waitFor("a title", () -> {
            Phone.Painted p = new Phone.Painted(radio);
            // Waits for a real title (not Unknown) and for at least two images, the second of
            // which is read as the cover.
            return p.shows("Unknown") || p.images.size() < 2 ? null : p;
        }).strings.get(4);
        // This request goes through the JVM's proxy to the radio server, whose feed names the
        // track being sent.
        String song = Phone.fetch("http://www2.radioparadise.com/now_playing.xml");
        assertEquals(Phone.between(song, "<artist>", "</artist>") + " - " + Phone.between(song, "<title>", "</title>"), shown);

        String asin = Phone.between(song, "<asin>", "</asin>");
        // The cover is fetched the same way; only its size is compared with the drawn image.
        BufferedImage cover = ImageIO.read(new java.net.URL("http://images.amazon.com/images/P/" + asin + ".01.jpg"));
        Image drawn = new Phone.Painted(radio).images.get(1);
        assertEquals(cover.getWidth(), drawn.getWidth());
        assertEquals(cover.getHeight(), drawn.getHeight());
    }

    @Test
    public void volumeStepsByTenWithinBounds() {
        VolumeControl volume = (VolumeControl) Phone.playing().getControl("VolumeControl");
        for (int i = 0; i < 3; i++) {
            // Three steps up end at 100 and stay there, so the level is capped at 100.
            Phone.press(Canvas.RIGHT);
        }
        assertEquals(100, volume.getLevel());
        assertEquals(100, Phone.settings().getInt("volume level"));
        Phone.press(Canvas.LEFT);
        assertEquals(90, volume.getLevel());
        // Ten steps down from 90 would pass zero, yet the level stops at 0.
        for (int i = 0; i < 10; i++) {
            Phone.press(Canvas.LEFT);
        }
        assertEquals(0, volume.getLevel());
        assertEquals(0, Phone.settings().getInt("volume level"));
    }

    @Test
    public void stopThenPlay() {
        Player before = Phone.playing();
        Phone.press(Canvas.DOWN);
        // Down stops the player, and the button then reads Play.
        assertNotEquals(Player.STARTED, before.getState());
        assertTrue(new Phone.Painted(radio).strings.contains("Play"));

        Phone.press(Canvas.UP);
        assertTrue(new Phone.Painted(radio).strings.contains("Stop"));
        // Up gives a new started player, not the old one restarted.
        assertNotEquals(before, Phone.playing());
    }

    @Test
    public void menuOpensAndGoesBackToRadio() {
        Phone.press(Canvas.FIRE);
        assertTrue(new Phone.Painted(Phone.screen(MenuScreen.class)).strings.contains("Select Stream"));
        assertEquals(radio, Phone.choose("<< Back to Radio"));
    }
}
