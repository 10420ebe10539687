/*
 * Full-screen loading canvas drawing a white background, the given image centred, and the orange
 * text "Loading.." near the bottom edge. The font is chosen once from the width at construction.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Canvas
{
    private static SplashScreen instance;
    private int screenWidth;
    private int screenHeight;
    private int fontHeight;
    private Font font;
    private Image splashHero;
    private boolean smallScreen;

    private SplashScreen(Display display, Image hero)
    {
        splashHero = hero;
        setFullScreenMode(true);

        screenWidth = getWidth();
        screenHeight = getHeight();

        // Screens under 136 pixels wide get the small bold font, others the medium one.
        if (screenWidth < 136) {
            smallScreen = true;
        }
        if(smallScreen == false) {
            font = Fonts.getMediumBoldFont();
        } else {
            font = Fonts.getSmallBoldFont();
        }

        fontHeight = font.getHeight();
    }

    /**
     * Only the first call builds the canvas; later display and image arguments are ignored.
     */
    public static SplashScreen getInstance(Display display, Image hero)
    {
        if (instance == null)
        {
            instance = new SplashScreen(display, hero);
        }
        return instance;
    }

    public final void paint(Graphics g)
    {
        g.setClip(0, 0, screenWidth, screenHeight);

        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, screenWidth, screenHeight);

        if(splashHero != null)
            g.drawImage(splashHero, screenWidth / 2, screenHeight / 2, Graphics.VCENTER |
            Graphics.HCENTER);

        g.setFont(font);

        g.setClip(0, 0, screenWidth, screenHeight);
        int textX = screenWidth / 2;
        // The text's top sits fontHeight plus 5 pixels above the bottom: with height 320 and font
        // height 20, textY is 298 and the string starts at 295.
        int textY = screenHeight - fontHeight - 2;
        g.setColor(0xFA8E23);

        g.drawString("Loading..", textX, textY-3, Graphics.TOP|Graphics.HCENTER);
    }
}
