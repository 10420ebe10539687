package unnamed;

import com.lannelor.player.mRadio;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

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

        g.setClip(0, 0, width, height);

        int j = 4;
        int p = 2;
        if (compact)
        {
            j = p;
        }
        int k = j;

        if (title != null)
        {
            k = fontHeight + j;
        }

        if (logo != null)
        {
            g.drawImage(logo, width / 2, k, Graphics.TOP | Graphics.HCENTER);
            k += fontHeight + j;
        }

        g.setFont(Fonts.getMediumBoldFont());
        g.setColor(0xa10000);

        String midletVersion = ((MIDlet) mRadio.getInstance()).getAppProperty("MIDlet-Version");
        g.drawString("mobiParadise" + midletVersion, width / 2, k,
                Graphics.TOP | Graphics.HCENTER);

        g.setFont(Fonts.getSmallBoldFont());
        g.setColor(subtitleColor);
        k += fontHeight + 2;

        g.setFont(Fonts.getSmallFont());
        g.setColor(subtitleColor);
        g.drawString("More info:", width / 2, k, Graphics.TOP | Graphics.HCENTER);

        g.setFont(Fonts.getSmallBoldFont());
        k += fontHeight - 1;

        g.setColor(0x004e9e);
        g.drawString("radio.example", width / 2, k, Graphics.TOP | Graphics.HCENTER);
        g.setColor(subtitleColor);
        k += fontHeight;

        g.setFont(Fonts.getSmallFont());
        g.drawString("Author:", width / 2, k, Graphics.TOP | Graphics.HCENTER);
        k += fontHeight - 1;

        g.setFont(Fonts.getSmallBoldFont());
        g.drawString("Alex Sample", width / 2, k, Graphics.TOP | Graphics.HCENTER);
        k += fontHeight - 2;

        g.setFont(Fonts.getSmallFont());
        g.drawString("(author@mail.example)", width / 2, k, Graphics.TOP | Graphics.HCENTER);
        k += fontHeight;

        g.drawString("(c) All rights reserved", width / 2, k, Graphics.TOP | Graphics.HCENTER);
        k += fontHeight - 1;

        g.drawString("2007", width / 2, k, Graphics.TOP | Graphics.HCENTER);
    }

    public final void goBack()
    {
        super.goBack();
    }
}
