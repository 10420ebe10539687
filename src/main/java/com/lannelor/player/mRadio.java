/*
 * MIDlet entry point that builds the shared screens and settings, then hands control to the radio
 * screen. The constructor loads both logos, shows the splash screen, creates the shared error
 * MessageScreen and opens the option store. startApp records device details in the options,
 * creates the RadioScreen once and refreshes it on every start. destroyApp tears the player down
 * and saves the options, and exitMIDlet runs that cleanup itself before ending the MIDlet.
 */
package com.lannelor.player;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.AppContext;
import unnamed.DeviceLightDetector;
import unnamed.Logger;
import unnamed.MessageScreen;
import unnamed.RadioScreen;
import unnamed.SettingsStore;
import unnamed.SplashScreen;

public class mRadio extends MIDlet {
    private Display display;
    private Image logo;
    private Image logoSmall;
    private SplashScreen startScreen;
    private RadioScreen player;

    private static mRadio instance;
    private static SettingsStore options;

    public mRadio() {
        // Set first, so getInstance() returns this object for the rest of construction.
        instance = this;

        display = Display.getDisplay(this);

        // If either image fails to load, the error is only printed and that field stays null;
        // later screens receive it as is.
        try {
            logo = Image.createImage("/logo.png");
            logoSmall = Image.createImage("/logo_small.png");
        } catch (Exception f) {
            f.printStackTrace();
        }

        initScreens();
    }

    public static mRadio getInstance() {
        return instance;
    }

    private void initScreens() {

        Logger.getInstance();

        startScreen = SplashScreen.getInstance(display, logo);
        display.setCurrent(startScreen);

        // Must run before any ListScreen is built, because the ListScreen constructor fetches
        // MessageScreen.getInstance().
        MessageScreen.create(display);
        MessageScreen.getInstance().setTitle("Error");
        MessageScreen.getInstance().setFooter("Ok");

        options = new SettingsStore("mRadioOptions");
    }

    public void startApp() {
        Logger.log("Starting the application");

        Runtime r = Runtime.getRuntime();

        Logger.log("Total memory: " + r.totalMemory());
        Logger.log("Free memory: " + r.freeMemory());

        options.put("version", getAppProperty("MIDlet-Version"));
        options.put("model", System.getProperty("microedition.platform"));
        options.putInt("vendor", DeviceLightDetector.detectLightType());

        AppContext context = new AppContext(display, null, null, logo);

        // startApp can run again after a pause, so the player is created only on the first call
        // and is just refreshed after that.
        if (player == null) {
            player = RadioScreen.getInstance(
                    context, logoSmall, options);
        }
        player.refresh();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        if (player != null) {
            player.destroy();
            player = null;
        }
        Logger.clear();
        options.save();
        options = null;
        startScreen = null;
        logoSmall = null;
        logo = null;
        System.gc();
    }

    public Display getDisplay() {
        return Display.getDisplay(this);
    }

    /**
     * The platform does not call destroyApp after notifyDestroyed, so the cleanup is run here
     * first.
     */
    public void exitMIDlet() {
        getDisplay().setCurrent(null);
        destroyApp(true);
        notifyDestroyed();
    }
}
