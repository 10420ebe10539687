package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * The current application state/configuration.
 */
public final class AppContext {

    /**
     * The title to be displayed on the current screen.
     */
    public String title;

    /**
     * The current display.
     */
    public static Display display;

    /**
     * The screen that opened the current one.
     */
    public Displayable current;

    /**
     * The icon to be displayed on the current screen.
     */
    public Image icon;

    /**
     * Leaves every field null and does not touch the shared display.
     */
    public AppContext() { }

    public AppContext(Display display, Displayable displayable, String title, Image icon) {
        // The display is static, so building any context or calling setDisplay replaces the
        // display seen by every context and by getDisplay.
        AppContext.display = display;
        this.current = displayable;
        this.title = title;
        this.icon = icon;
    }

    public final void setDisplay(Display display) {
        AppContext.display = display;
    }

    public static Display getDisplay() {
        return display;
    }

}
