/*
 * Shows one message at a time as word-wrapped small bold red text on a single screen titled
 * "Error". create must run first: it puts the display into the static context and builds the
 * instance. show stores, logs and displays the text, and goBack clears it and switches to the
 * saved return screen, all through shared static fields.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MessageScreen extends BaseScreen {
    private static MessageScreen instance;
    private static String text;
    private static Displayable returnScreen;
    private static AppContext defaultContext;

    private MessageScreen(AppContext context) {
        super(context);
        super.footer = "OK";
    }

    /**
     * Later calls still update the shared context's display but reuse the first instance, which
     * holds that same context object.
     */
    public static MessageScreen create(Display d) {
        defaultContext.setDisplay(d);
        defaultContext.title = "Error";
        if(instance == null)
            instance = new MessageScreen(defaultContext);
        return instance;
    }

    public static MessageScreen getInstance() {
        return instance;
    }

    public final void show(String message) {
        text = message;
        Logger.log(message);
        display.setCurrent(instance);
    }

    public final Font getFont() {
        return Fonts.getSmallBoldFont();
    }

    public final void paint(Graphics g) {
        super.paint(g);
        if(text != null) {
            int x = 0;
            // Width is estimated at 6 pixels per character, so with width 60 any text over 10
            // characters takes the wrap branch.
            boolean fit = text.length() * 6 <= (width);
            // Lines start fontHeight plus 8 pixels down when a title is set, else 8, and each
            // string is drawn 2 pixels above its clip row.
            int y = (title != null) ? fontHeight + 3 + 5 : 8;
            g.setFont(getFont());
            g.setColor(0xF90000);
            if(!fit) {

                int index = -1;
                String part = "";
                String finishedPart = null;
                String textBuffer = text;
                // Word-wrap: accumulate words until the line would exceed the width
                while ((index = textBuffer.indexOf(" ")) != -1) {

                    // Each piece keeps its trailing space, which counts toward the line length.
                    String split = textBuffer.substring(0, index + 1);

                    if ((part.length() + split.length()) * 6 > width) {
                        finishedPart = part;
                        part = split;
                    } else {
                        part += split;
                    }

                    if (finishedPart != null) {
                        g.setClip(0, y, width, fontHeight);
                        g.drawString(finishedPart, 2, y - 2, Graphics.TOP | Graphics.LEFT);
                        y += fontHeight;
                        finishedPart = null;
                    }

                    textBuffer = textBuffer.substring(index + 1, textBuffer.length());
                }
                // Example with width 60 and "hello big world": the loop builds part "hello big "
                // (10 chars, exactly 60 pixels), and adding "world" makes 15, so two lines are
                // drawn; a shorter tail is joined to part as one line.
                if (textBuffer.length() > 0) {
                    if ((part.length() + textBuffer.length()) * 6 > width) {
                        g.setClip(0, y, width, fontHeight);
                        g.drawString(part, 2, y - 2, Graphics.TOP | Graphics.LEFT);
                        y += fontHeight;
                        g.setClip(0, y, width, fontHeight);
                        g.drawString(textBuffer, 2, y - 2, Graphics.TOP | Graphics.LEFT);
                    } else {
                        textBuffer = part + textBuffer;
                        g.setClip(0, y, width, fontHeight);
                        g.drawString(textBuffer, 2, y - 2, Graphics.TOP | Graphics.LEFT);
                    }

                }

            } else {
                g.setClip(0, y, width, fontHeight);
                g.drawString(text, 2, y - 2, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public final void setReturnScreen(Displayable d) {
        returnScreen = d;
    }

    public final void goBack() {
        text = null;
        if(returnScreen != null) {
            display.setCurrent(returnScreen);
        }
    }

    static {
        defaultContext = new AppContext();
    }
}
