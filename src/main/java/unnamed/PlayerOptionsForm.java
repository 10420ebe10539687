/*
 * Shows player mode and buffer size as two exclusive choices, filled from the settings store, and
 * writes both back when Ok is pressed. Missing keys fall back to mode 0 and size 20.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class PlayerOptionsForm extends OptionsForm {

    private ChoiceGroup   modeGroup;
    private ChoiceGroup   bufferGroup;
    private SettingsStore settings;

    private int           bufferSize;
    private int           playerMode;

    public PlayerOptionsForm(Display display, Displayable previous, SettingsStore settings) {
        super(display, previous);

        Logger.log("PlayerOptions creating..");

        playerMode = 0;
        bufferSize = 20;

        setTitle("Player Settings");
        this.settings = settings;

        modeGroup = new ChoiceGroup(
            "Player Mode:",
            Choice.EXCLUSIVE,
            new String[] {
                "One Player",
                "Two Players"
            }, new Image[] {
                null, null
            }
        );

        // The stored mode is used directly as a choice index, so it has to be 0 or 1.
        if (settings.hasKey("player mode")) {
            playerMode = settings.getInt("player mode");
        }

        modeGroup.setSelectedIndex(playerMode, true);

        bufferGroup = new ChoiceGroup(
            "Buffer Size:",
            Choice.EXCLUSIVE,
            new String[] { "10", "20", "40", "80" }, new Image[] { null, null, null, null }
        );

        if (settings.hasKey("buffer size")) {
            bufferSize = settings.getInt("buffer size");
        }

        // Sizes map to choice indexes; a stored value outside 10, 20, 40 and 80, for example 30,
        // shows as 20 (index 1), while the field keeps 30 until Ok rewrites it.
        switch (bufferSize) {
            case 10: bufferGroup.setSelectedIndex(0, true); break;
            case 20: bufferGroup.setSelectedIndex(1, true); break;
            case 40: bufferGroup.setSelectedIndex(2, true); break;
            case 80: bufferGroup.setSelectedIndex(3, true); break;
            default: bufferGroup.setSelectedIndex(1, true); break;
        }

        append(modeGroup);
        append(bufferGroup);
    }

    public final void onOk() {
        // The mode is stored as the selected index itself, 0 for one player and 1 for two.
        settings.putInt("player mode", modeGroup.getSelectedIndex());

        // Index back to size, for example index 2 gives 40; the four cases cover every choice the
        // group holds.
        switch (bufferGroup.getSelectedIndex()) {
            case 0: bufferSize = 10; break;
            case 1: bufferSize = 20; break;
            case 2: bufferSize = 40; break;
            case 3: bufferSize = 80; break;
        }

        settings.putInt("buffer size", bufferSize);
        // Leaves the form only after both values are stored.
        goBack();
    }

}
