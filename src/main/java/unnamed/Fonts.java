/*
 * Creates three proportional system fonts (medium bold, small plain, small bold) lazily and caches
 * them, so painting code can ask for them on every frame without new Font.getFont lookups.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class Fonts
{
    private static Font mediumBoldFont;
    private static Font smallFont;
	private static Font smallBoldFont;

    /**
     * The sizes are read only when a font is first created; changing them afterwards does not
     * affect fonts already cached.
     */
    public static int mediumFontSize = Font.SIZE_MEDIUM;
    public static int smallFontSize = Font.SIZE_SMALL;

    public static Font getMediumBoldFont()
    {
        if (Fonts.mediumBoldFont == null)
        {
            Fonts.mediumBoldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, mediumFontSize);
        }

        return Fonts.mediumBoldFont;
    }
	
    public static Font getSmallFont()
    {
        if (Fonts.smallFont == null)
        {
            Fonts.smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, smallFontSize);
        }

        return Fonts.smallFont;
    }
	
    public static Font getSmallBoldFont()
    {
        if (Fonts.smallBoldFont == null)
        {
            Fonts.smallBoldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, smallFontSize);
        }

        return Fonts.smallBoldFont;
    }
}
