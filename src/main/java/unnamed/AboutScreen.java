package unnamed;

import com.lannelor.player.mRadio;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AboutScreen extends BaseScreen
{
    private Image logo;

    public AboutScreen(AppContext parent, Image logo)
    {
        super(parent);
        Logger.log("About creating..");

        this.logo = logo;
    }

    public final void paint(Graphics g)
    {
        super.paint(g);

        // Resets the clip to the whole screen before drawing, whatever clip the base paint left
        // behind.
        g.setClip(0, 0, width, height);

        int gap = 4;
        int compactGap = 2;
        // Compact mode shrinks the vertical gaps from 4 to 2 pixels. With a title, the first line
        // starts one font height down: fontHeight 14 gives y = 18 normally, or 16 when compact.
        if (compact)
        {
            gap = compactGap;
        }
        int y = gap;

        if (title != null)
        {
            y = fontHeight + gap;
        }

        if (logo != null)
        {
            g.drawImage(logo, width / 2, y, Graphics.TOP | Graphics.HCENTER);
            // The step below the logo is fontHeight plus the gap, whatever the logo image's real
            // height is.
            y += fontHeight + gap;
        }

        g.setFont(Fonts.getMediumBoldFont());
        g.setColor(0xa10000);

        String midletVersion = mRadio.getInstance().getAppProperty("MIDlet-Version");
        g.drawString("mobiParadise" + midletVersion, width / 2, y,
                Graphics.TOP | Graphics.HCENTER);

        g.setFont(Fonts.getSmallBoldFont());
        g.setColor(subtitleColor);
        y += fontHeight + 2;

        g.setFont(Fonts.getSmallFont());
        g.setColor(subtitleColor);
        g.drawString("More info:", width / 2, y, Graphics.TOP | Graphics.HCENTER);

        g.setFont(Fonts.getSmallBoldFont());
        y += fontHeight - 1;

        g.setColor(0x004e9e);
        g.drawString("radio.example", width / 2, y, Graphics.TOP | Graphics.HCENTER);
        g.setColor(subtitleColor);
        y += fontHeight;

        g.setFont(Fonts.getSmallFont());
        g.drawString("Author:", width / 2, y, Graphics.TOP | Graphics.HCENTER);
        y += fontHeight - 1;

        g.setFont(Fonts.getSmallBoldFont());
        g.drawString("Alex Sample", width / 2, y, Graphics.TOP | Graphics.HCENTER);
        y += fontHeight - 2;

        g.setFont(Fonts.getSmallFont());
        g.drawString("(author@mail.example)", width / 2, y, Graphics.TOP | Graphics.HCENTER);
        y += fontHeight;

        g.drawString("(c) All rights reserved", width / 2, y, Graphics.TOP | Graphics.HCENTER);
        y += fontHeight - 1;

        g.drawString("2007", width / 2, y, Graphics.TOP | Graphics.HCENTER);
    }

    public final void goBack()
    {
        super.goBack();
    }
}
