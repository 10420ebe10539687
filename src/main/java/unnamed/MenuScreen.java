/*
 * Builds the main menu with seven numbered entries and turns the chosen number into a handler that
 * returns, opens a sub-screen or exits the program. Most sub-screens receive the shared context
 * after its current, title and icon fields are set; the settings form instead takes the display
 * and this screen directly. The logo and settings store given to the constructor are kept for the
 * screens that need them.
 */
package unnamed;

import com.lannelor.player.mRadio;

import javax.microedition.lcdui.Image;

public final class MenuScreen extends BaseMenuScreen {

    private Image         logo;
    private SettingsStore settings;

    public MenuScreen(AppContext parent, Image icon, SettingsStore settings) {
        super(parent);

        Logger.log("MenuScreen creating..");

        this.logo     = icon;
        this.settings = settings;

        // The number passed with each entry is the value onValueChosen receives, so the case
        // numbers there must stay in step with these.
        addItem("<< Back to Radio", 0);
        addItem("Select Stream",    1);
        addItem("Player Settings",  2);
        addItem("MIME Types",       3);
        addItem("Help",             4);
        addItem("About",            5);
        addItem("Exit",             6);
    }

    /**
     * A value with no matching case falls through the switch and does nothing.
     */
    public final void onValueChosen(int opt) {
        switch (opt) {
            case 0: goBack(); break;

            case 1: openStreamSelect(); break;
            case 2: openSettings(); break;
            case 3: openPlayerControl(); break;

            case 4: openHelp(); break;
            case 5: openAbout(); break;
            case 6: exitApp(); break;
        }
    }

    private void openStreamSelect() {
        // The shared context is written before the next screen is built, so the values are already
        // in place when its constructor receives it.
        context.current = this;
        context.title = "Select Stream";

        StreamListScreen radioSelect = new StreamListScreen(context, settings);

        display.setCurrent(radioSelect);
    }

    private void openSettings() {
        // This screen is given as the form's previous screen, which makes the form add Ok and
        // Cancel and return here from either.
        PlayerOptionsForm options = new PlayerOptionsForm(display, this, settings);

        display.setCurrent(options);
    }

    private void openPlayerControl() {
        context.current = this;
        context.title = "Player Control";

        SupportedTypesScreen playerDetails = new SupportedTypesScreen(context);

        display.setCurrent(playerDetails);
    }

    private void openHelp() {
        context.current = this;
        context.title = "Help";
        // The icon is cleared because the context is shared and would otherwise still hold
        // whatever an earlier screen stored in it.
        context.icon  = null;

        HelpScreen help = new HelpScreen(context);

        display.setCurrent(help);
    }

    private void openAbout() {
        context.current = this;
        // Title and icon are left null in the context; the logo reaches the about screen as its
        // own argument.
        context.title = null;
        context.icon  = null;

        AboutScreen about = new AboutScreen(context, logo);

        display.setCurrent(about);
    }

    private static void exitApp() {
        mRadio.getInstance().exitMIDlet();
    }

}
