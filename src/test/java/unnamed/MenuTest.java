/*
 * Walks the menu with Phone.choose and checks what each entry leaves behind. The stream list
 * stores the station's label and link, and the player moves to that station's type. The player
 * settings form writes only on OK, and its values reach the buffer and both players. The MIME
 * types screen paints the phone's types, and help and about paint their text and return. The
 * @After step closes a menu left open, so the next test starts on the radio screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;

/** The menu's jobs: select stream, player settings, MIME types, help and about. */
public class MenuTest extends Phone {

    @After
    public void backToRadio() {
        // Only an open MenuScreen is closed here; a test that ends on another screen leaves it as
        // it is.
        if (Phone.screen(BaseScreen.class) instanceof MenuScreen) {
            Phone.choose("<< Back to Radio");
        }
    }

    @Test
    public void selectStreamStoresAndPlaysTheStation() {
        StreamListScreen list = (StreamListScreen) Phone.choose("Select Stream");
        // The list's footer names the stored station; it is read again below to see that it
        // follows the new choice.
        assertEquals("* 32k MP3 (dialup)", list.footer);
        Phone.choose("* 24k AAC+ (dialup)");

        assertEquals("* 24k AAC+ (dialup)", Phone.settings().getString("radio"));
        assertEquals("http://www.radio.example/musiclinks/stream_24aac.m3u", Phone.settings().getString("stream"));
        // The stored link is a playlist; the wait ends only when a started player reports
        // audio/aac, the type the AAC+ station plays as.
        Phone.waitFor("the AAC+ station", () -> "audio/aac".equals(Phone.playing().getContentType()));

        assertEquals("* 24k AAC+ (dialup)", ((StreamListScreen) Phone.choose("Select Stream")).footer);
        // Fire leaves the list for the menu, which the @After step then closes.
        Phone.press(Canvas.FIRE);
        Phone.screen(MenuScreen.class);
    }

    @Test
    public void playerSettingsApplyOnOkOnly() {
        PlayerOptionsForm form = (PlayerOptionsForm) Phone.choose("Player Settings");
        ((ChoiceGroup) form.get(0)).setSelectedIndex(1, true);
        // Cancel after a change must store nothing, so the key player mode is still absent.
        form.commandAction(form.cancelCommand, form);
        Phone.screen(MenuScreen.class);
        assertFalse(Phone.settings().hasKey("player mode"));

        form = (PlayerOptionsForm) Phone.choose("Player Settings");
        ((ChoiceGroup) form.get(0)).setSelectedIndex(1, true);
        ((ChoiceGroup) form.get(1)).setSelectedIndex(2, true);
        form.commandAction(form.okCommand, form);
        Phone.screen(MenuScreen.class);
        // Index 1 of the first group is read back as mode 1, and index 2 of the second as a buffer
        // size of 40.
        assertEquals(1, Phone.settings().getInt("player mode"));
        assertEquals(40, Phone.settings().getInt("buffer size"));

        Phone.choose("<< Back to Radio");
        Phone.screen(RadioScreen.class);
        // Up plays again, so the new buffer size and mode are taken into use.
        Phone.press(Canvas.UP);
        Object buffer = Phone.field(radio, "buffer");
        assertEquals(40, Phone.field(buffer, "capacity"));
        Player first = Phone.playing();
        // playing() returns the first started player it finds, so this wait ends once a player
        // other than the first one runs; with mode 1 both player1 and player2 are then set.
        Phone.waitFor("the second player", () -> Phone.playing() != first);
        assertNotNull(Phone.field(Phone.field(radio, "player"), "player1"));
        assertNotNull(Phone.field(Phone.field(radio, "player"), "player2"));
    }

    @Test
    public void mimeTypesListThePhonesTypesAndHeadingsKeepTheWayBack() {
        SupportedTypesScreen types = (SupportedTypesScreen) Phone.choose("MIME Types");
        Phone.Painted painted = new Phone.Painted(types);
        assertTrue(painted.strings.contains("* audio/mpeg"));
        assertTrue(painted.strings.contains("* audio/aac"));

        // Choosing a heading line goes back to the menu instead of opening another screen.
        assertTrue(Phone.choose("PROTOCOLS:") instanceof MenuScreen);
    }

    @Test
    public void helpAndAboutOpenAndGoBack() throws Exception {
        assertTrue(new Phone.Painted((HelpScreen) Phone.choose("Help")).shows("Volume Down"));
        Phone.press(Canvas.FIRE);
        Phone.screen(MenuScreen.class);

        // The expected version is read from the JAD that the build names in mradio.jad: the text
        // after MIDlet-Version: up to the line's end.
        String jad = new String(Files.readAllBytes(Paths.get(System.getProperty("mradio.jad"))));
        String version = Phone.between(jad, "MIDlet-Version: ", "\n").trim();
        assertTrue(new Phone.Painted((AboutScreen) Phone.choose("About")).shows(version));
        Phone.press(Canvas.LEFT);
        Phone.screen(MenuScreen.class);
    }
}
