/*
 * Drives the shared phone through two end cases. With the radio server stopped, Up leads to the
 * message screen with the grabber error, and Fire returns to the same radio screen. Exit removes
 * the radio screen, and a restart of the MIDlet in the same emulator gives a new radio screen with
 * the volume stored before Exit.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;


/** An unreachable station, and Exit with the settings kept for the next start. */
public class ErrorAndExitTest extends Phone {

    @Test
    public void unreachableStationShowsTheErrorAndOkGoesBack() throws Exception {
        Phone.playing();
        Phone.press(Canvas.DOWN);
        // Down comes first, so the Up below must connect anew and meet the stopped server; the
        // finally block starts the server again even if a check fails.
        Phone.stopServer();
        try {
            Phone.press(Canvas.UP);
            MessageScreen error = Phone.waitFor("the error", () -> {
                MessageScreen shown = Phone.screen(MessageScreen.class);
                return new Phone.Painted(shown).shows("ShoutCast Grabber Error") ? shown : null;
            });
            assertSame(MessageScreen.getInstance(), error);
            Phone.press(Canvas.FIRE);
            assertSame(radio, Phone.screen(RadioScreen.class));
        } finally {
            Phone.startServer();
        }
    }

    @Test
    public void exitSavesTheSettingsForTheNextStart() {
        Phone.press(Canvas.LEFT);
        int volume = Phone.settings().getInt("volume level");
        Phone.select("Exit");
        assertNull(RadioScreen.peekInstance());

        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        RadioScreen next = Phone.screen(RadioScreen.class);
        assertNotSame(radio, next);
        // radio is static and shared, so it is pointed at the new screen for the tests that
        // follow.
        radio = next;
        assertEquals(volume, Phone.settings().getInt("volume level"));
    }
}
