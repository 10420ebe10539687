/*
 * Tests SettingsStore against the emulator's record stores, and BaseMenuScreen's scrolling,
 * without going through the menus. The settings test opens the same store three times to see that
 * saved values come back. The list test builds a 30-line list on the shared display and steps
 * through it key by key, painting after each step.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The settings kept in RMS, and lists longer than the screen. */
public class ScreenRulesTest extends Phone {

    @Test
    public void savedSettingsComeBackAndReplaceTheOlderOnes() throws Exception {
        SettingsStore first = new SettingsStore("rules");
        first.put("radio", "* 16k MP3 (dialup)");
        first.putInt("buffer size", 40);
        first.save();

        SettingsStore second = new SettingsStore("rules");
        assertEquals("* 16k MP3 (dialup)", second.getString("radio"));
        assertEquals(40, second.getInt("buffer size"));
        second.putInt("buffer size", 80);
        second.save();

        SettingsStore third = new SettingsStore("rules");
        assertEquals(80, third.getInt("buffer size"));
        // Keys never stored read as an empty string or 0, and radio, stored as a string, also
        // reads as 0 through getInt.
        assertEquals("", third.getString("stream"));
        assertEquals(0, third.getInt("radio"));
        RecordStore records = RecordStore.openRecordStore("rules", false);
        assertEquals(2, records.getNumRecords());
        records.closeRecordStore();
    }

    @Test
    public void longListScrollsWithTheSelection() {
        longListScrolls("Long list");
        // Run with a title and without one, so scrolling is checked in both layouts.
        longListScrolls(null);
    }

    private static void longListScrolls(String title) {
        final int[] chosen = {-1};
        // The anonymous subclass keeps the value passed to onValueChosen; line i carries value i.
        BaseMenuScreen list = new BaseMenuScreen(new AppContext(AppContext.getDisplay(), radio, title, null)) {
            public void onValueChosen(int value) {
                chosen[0] = value;
            }
        };
        for (int i = 0; i < 30; i++) {
            list.addItem("line " + i, i);
        }
        new Phone.Painted(list);
        for (int i = 1; i < 30; i++) {
            list.keyPressed(list.getKeyCode(Canvas.DOWN));
            assertTrue("line " + i + " is shown", new Phone.Painted(list).strings.contains("line " + i));
        }
        assertNotEquals("line 0", list.visibleLabels.elementAt(0));
        list.keyPressed(list.getKeyCode(Canvas.FIRE));
        assertEquals(29, chosen[0]);

        for (int i = 28; i >= 0; i--) {
            list.keyPressed(list.getKeyCode(Canvas.UP));
            assertTrue("line " + i + " is shown", new Phone.Painted(list).strings.contains("line " + i));
        }
        assertEquals(30, list.visibleLabels.size());
        list.keyPressed(list.getKeyCode(Canvas.FIRE));
        assertEquals(0, chosen[0]);
    }
}
