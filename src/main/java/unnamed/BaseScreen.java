/*
 * Full-screen canvas that the other screens extend. The constructor takes the display, the screen
 * to return to, the title and the icon from an AppContext. paint draws the background, the border,
 * a centred image, a title bar and a footer bar, and subclasses draw on top after calling
 * super.paint. Key presses and repeats go to onKey, which by default returns to the previous
 * screen.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BaseScreen extends Canvas {
    /**
     * Static, so every screen shares one Display; each constructor overwrites it with
     * AppContext.getDisplay().
     */
    public static Display display;
    public int width;
    public int height;
    public int fontHeight;
    public int lineHeight;
    public int imageOffset;
    public int bgColor = 0xffffff;
    public int accentColor = 0xc44300;
    public int barColor = 0xe47d33;
    public int titleTextColor = 0xffffff;
    public int subtitleColor = 0x454545;
    public int hintColor = 0xffffff;
    public String title;
    public String footer;
    public Image image;
    public AppContext context;
    public Displayable previous;
    public boolean compact;
    public Font font = Fonts.getMediumBoldFont();

    public BaseScreen(AppContext context) {
        this.context = context;
        display = AppContext.getDisplay();
        previous = context.current;
        title = context.title;
        image = context.icon;

        // Full-screen mode is set before getWidth() and getHeight() are read, so the stored size
        // covers the whole screen; showNotify sets it again whenever the screen is shown.
        setFullScreenMode(true);

        imageOffset = 30;

        width = getWidth();
        height = getHeight();

        // narrow screens use the smaller font
        if (width < 130) {
            compact = true;
        }

        // Uses getFont(), which returns the medium bold font unless a subclass has replaced the
        // font field.
        fontHeight = getFont().getHeight();

        Logger.log("width: " + width + "; height: " + height + "; font: " + fontHeight);
    }

    public void clearContent() {
        image = null;
        title = null;
    }

    public void goBack() {
        if (previous != null) {
            display.setCurrent(previous);
        }
    }

    public void paint(Graphics g) {
        g.setFont(getFont());

        // Measured again on every paint because subclasses such as ListScreen may swap the font
        // after construction.
        fontHeight = getFont().getHeight();

        lineHeight = fontHeight + 1;

        g.setClip(0, 0, width, height);
        g.setColor(bgColor);
        g.fillRect(0, 0, width, height);
        g.setColor(barColor);
        g.drawRect(0, 0, width - 1, height - 2);

        if (image != null) {
            // The image's vertical centre is pushed down by half of imageOffset so it sits clear
            // of the title bar; for example, height 160 and offset 30 give y = 95.
            g.drawImage(image, width / 2, (height + imageOffset) / 2, Graphics.HCENTER | Graphics.VCENTER);
        }

        if (title != null) {
            // The clip is left shrunk to the title bar, so subclasses that draw after super.paint
            // must widen it again, as HelpScreen does.
            g.setClip(0, 0, width, fontHeight + 1);
            g.setColor(barColor);
            g.fillRect(0, 0, width, fontHeight + 1);
            g.setColor(titleTextColor);
            g.drawString(title, width / 2, 1, Graphics.HCENTER | Graphics.TOP);
        }

        if (footer != null) {
            // The footer bar fills the bottom fontHeight+1 rows; for example, height 160 and
            // fontHeight 15 give cBase 144, so rows 144 to 159 are filled and the text is
            // right-aligned at the edge.
            int cBase = (height - fontHeight) - 1;

            g.setClip(0, 0, width, height);
            g.setColor(barColor);
            g.fillRect(0, cBase, width, fontHeight + 1);

            g.setColor(titleTextColor);
            g.drawString(footer, width, cBase, Graphics.RIGHT | Graphics.TOP);
        }
    }

    public final void setTitle(String title) {
        this.title = title;
        repaint();
    }

    public final void setFooter(String footer) {
        this.footer = footer;
        repaint();
    }

    public void showNotify() {
        setFullScreenMode(true);
    }

    /**
     * A held key behaves like repeated presses; releases are ignored.
     */
    public void keyRepeated(int keyCode) {
        onKey(keyCode);
    }

    public void keyReleased(int keyCode) {
    }

    public void keyPressed(int keyCode) {
        onKey(keyCode);
    }

    public void onKey(int keyCode) {
        goBack();
    }

    /**
     * Sets an absolute translation by undoing the current one; for example, a current (5,10) and a
     * target (0,0) give translate(-5,-10).
     */
    public static void translateTo(Graphics g, int x, int y) {
        g.translate(x - g.getTranslateX(), y - g.getTranslateY());
    }

    public Font getFont() {
        return font;
    }
}
