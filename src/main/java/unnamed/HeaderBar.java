package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

//
///This is a header that passed in parent screen gets 
///and lamely uses it as the Header of that screen
//
public final class HeaderBar
{
    //default header dimensions
    private int height=20;
    private int width=20;
    public int backgroundColor=0xe47d33;
    public int textColor=0xffffff;
    
    public String title;

    public HeaderBar(int h,int w,String title)
    {
        this.height=h;
        this.width=w;
        
        this.title=title;
    }

    public HeaderBar()
    {}
    
    /**
     * Fill and title use coordinates from 0,0 and rely on the translation to (x,y) done first. The
     * title's top sits a tenth of the height down, e.g. height 20 puts it at y 2.
     */
    public final void paint(Graphics g,Font font,int x,int y)
    {
        BaseScreen.translateTo(g,x,y);
        
        g.setColor(backgroundColor);
        g.fillRect(0,0,width,height);
        
        if (title!=null)
        {
            //draw center
            g.setFont(font);
            g.setColor(textColor);
            g.drawString(title,
                         width/2,height/10,Graphics.TOP|Graphics.HCENTER
                        );
        }
    }
}
