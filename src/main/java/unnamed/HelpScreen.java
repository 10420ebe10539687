/*
 * Draws a fixed five-row help list below the base screen's title and footer. Each row shows a key
 * name in red at x = 3 and its action in black in a second column. Compact screens use the small
 * bold font and tighter spacing.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class HelpScreen extends BaseScreen {
    public HelpScreen(AppContext context) {
        super(context);
        Logger.log("HelpScreen creating..");
    }

    public final void paint(Graphics g) {
        super.paint(g);

        // Restores the full clip, which the base title bar painting leaves shrunk.
        g.setClip(0, 0, width, height);

        int offset = 6;

        if (compact) {
            offset = 4;

            Font f = Fonts.getSmallBoldFont();

            // Overwrites fontHeight so the rows step by the small font's height; the next
            // super.paint measures it again.
            fontHeight = f.getHeight();

            g.setFont(f);
        }

        int vPos = offset;

        if (title != null) {
            // For example, fontHeight 15 and offset 6 put the rows at y = 21, 42, 63, 84 and 105.
            vPos = fontHeight + offset;
        }

        // The action column is measured with the font field, not with the font set on g.
        int hPos = font.stringWidth("Down") + offset;

        g.setColor(0xa10000);
        g.drawString("Left", 3, vPos, Graphics.TOP | Graphics.LEFT);
        g.setColor(0x000000);
        g.drawString("Volume Down", hPos, vPos, Graphics.TOP | Graphics.LEFT);

        vPos += fontHeight + offset;

        g.setColor(0xa10000);
        g.drawString("Right", 3, vPos, Graphics.TOP | Graphics.LEFT);
        g.setColor(0x000000);
        g.drawString("Volume Up", hPos, vPos, Graphics.TOP | Graphics.LEFT);

        vPos += fontHeight + offset;

        g.setColor(0xa10000);
        g.drawString("Down", 3, vPos, Graphics.TOP | Graphics.LEFT);
        g.setColor(0x000000);
        g.drawString("Stop Music", hPos, vPos, Graphics.TOP | Graphics.LEFT);

        vPos += fontHeight + offset;

        g.setColor(0xa10000);
        g.drawString("Up", 3, vPos, Graphics.TOP | Graphics.LEFT);
        g.setColor(0x000000);
        g.drawString("Play Music", hPos, vPos, Graphics.TOP | Graphics.LEFT);

        vPos += fontHeight + offset;

        g.setColor(0xa10000);
        g.drawString("OK", 3, vPos, Graphics.TOP | Graphics.LEFT);
        g.setColor(0x000000);
        g.drawString("Open Menu", hPos, vPos, Graphics.TOP | Graphics.LEFT);
    }
}
