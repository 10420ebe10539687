/*
 * Shows a vertical, scrollable menu on a canvas. Four Vectors hold, for each item, its label, an
 * optional target Displayable and an optional int value, while visibleLabels is the window of
 * labels actually drawn. UP and DOWN game actions move selectedIndex inside that window and shift
 * the window by inserting or removing labels at its front; position follows the absolute item
 * index that select reads. paint highlights the selected label and, when it is wider than the
 * screen, scrolls it sideways using repaints driven by MenuRepaintThread.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class BaseMenuScreen extends BaseScreen {
    /**
     * Relative to visibleLabels rather than labels, so it drifts from position once leading labels
     * have been dropped from the window.
     */
    public int selectedIndex;
    /**
     * Absolute index into labels, screens and values; select looks up the chosen item here.
     */
    public int position;
    public boolean smallItems;
    /**
     * X coordinate of the selected label; paint moves it 5 pixels left on each frame while the
     * text overflows.
     */
    public int scrollX;
    public int textWidth;

    // left text position of the selected item
    private int scrollStart = 3;

    // extra space below the list
    public int padding = 3;

    public int bottomOffset;
    /**
     * 999 is a sentinel meaning no label has been dropped yet. paint sets it to the selected index
     * once that row reaches the bottom, and moveUp restores it when every label is visible again.
     */
    private int lastVisibleIndex = 999;

    /**
     * labels, screens and values run in parallel: every addItem appends to all three and to
     * visibleLabels, so index i names the same item in each.
     */
    public Vector labels = new Vector();
    public Vector screens = new Vector();
    public Vector values = new Vector();

    public Vector visibleLabels = new Vector();
    public boolean scrolling;

    public boolean centered;

    public BaseMenuScreen(AppContext parent)
    {
        super(parent);

        // Starts centered; paint resets it before drawing unless the selected label overflows.
        scrollX = (width / 2);
    }

    public final int itemCount()
    {
        if (labels == null)
        {
            return 0;
        }

        return labels.size();
    }

    /**
     * A plain item has no target screen and value -99, which select treats as "no value".
     */
    public final void addItem(String label)
    {
        this.labels.addElement(label);
        this.visibleLabels.addElement(label);
        this.screens.addElement(null);
        this.values.addElement(new Integer(-99));
    }

    public final void addItem(String label, Displayable screen)
    {
        this.labels.addElement(label);
        this.visibleLabels.addElement(label);
        this.screens.addElement(screen);
        this.values.addElement(new Integer(-99));
    }

    /**
     * A value of -99 here would behave exactly like an item with no value.
     */
    public final void addItem(String label, int value)
    {
        this.labels.addElement(label);
        this.visibleLabels.addElement(label);
        this.values.addElement(new Integer(value));
        this.screens.addElement(null);
    }

    public void paint(Graphics g)
    {
        super.paint(g);

        Font font = Fonts.getMediumBoldFont();
        if (smallItems)
        {
            font = Fonts.getSmallBoldFont();
            fontHeight -= 4;
        }

        bottomOffset = fontHeight;
        // Rows stop being drawn once their top passes maxY. Example: height 208, fontHeight 16 and
        // lineHeight 20 give 208 - 32 + 10 = 186.
        int maxY = height - (fontHeight * 2);
        maxY += lineHeight / 2;
        g.setFont(font);
        int lineStep = (fontHeight + 2);

        g.setClip(0, 0, width, height);

        // The first row starts 5 pixels below one font height, leaving room for the title; with no
        // title it moves up to y = 5.
        int firstlinepos = bottomOffset + 5;

        if (title == null)
        {
            firstlinepos -= fontHeight;
        }

        // draw menu
        for (int itemIndex = 0; itemIndex < visibleLabels.size(); ++itemIndex)
        {
            // move to first item
            translateTo(g, 0, firstlinepos);

            // Each row sits lineStep = fontHeight + 2 below the one before, so with fontHeight 16
            // the row at index 2 is 36 pixels below the first.
            g.translate(0, lineStep * itemIndex);

            // The loop stops at the first row whose absolute y is past maxY, so no later rows are
            // drawn.
            if (g.getTranslateY() > maxY)
            {
                break;
            }

            boolean needscroll = false;
            String currentitem = (String) visibleLabels.elementAt(itemIndex);

            // draw selected item
            if (selectedIndex == itemIndex)
            {
                fillSelection(g, 0, width, fontHeight + 3);
                g.setColor(this.hintColor);

                textWidth = font.stringWidth(currentitem);
                // Only the selected label scrolls, and only when it is wider than the whole
                // screen.
                if (textWidth > width)
                {
                    needscroll = true;
                }

                if (needscroll)
                {
                    // The repaint thread is registered once, when scrolling begins; each repaint
                    // it triggers later moves the text another 5 pixels.
                    if (!scrolling)
                    {
                        MenuRepaintThread.setCanvas(this);
                        scrolling = true;
                    }

                    scrollX -= 5;
                }
                else
                {
                    if (!centered)
                    {
                        scrollX = scrollStart;
                    }
                    else
                    {
                        scrollX = width / 2;
                    }

                    // Pausing the thread once the selected item fits stops repaints that would do
                    // nothing.
                    if (scrolling)
                    {
                        MenuRepaintThread.pause();
                        scrolling = false;
                    }
                }

                if (!centered)
                {
                    g.drawString(currentitem, scrollX, 1, Graphics.LEFT | Graphics.TOP);
                }
                else
                {
                    g.drawString(currentitem, scrollX, 1, Graphics.HCENTER | Graphics.TOP);
                }

                if (needscroll)
                {
                    // When the text has gone fully off the left edge, it restarts from the right
                    // edge.
                    if (scrollX <= -textWidth)
                    {
                        scrollX = this.getWidth();
                    }
                }
            }
            // draw not selected
            else
            {
                g.setColor(subtitleColor);

                if (!centered)
                {
                    g.drawString(currentitem, 3, 1, Graphics.LEFT | Graphics.TOP);
                }
                else
                {
                    g.drawString(currentitem, width / 2, 1, Graphics.HCENTER | Graphics.TOP);
                }
            }
        }

        // listBottom is the lowest y the selected row may reach: screen height minus one font
        // height, plus padding.
        int listBottom = (height - bottomOffset) + padding;
        if (visibleLabels.size() > 0)
        {
            int textBottomY = 0;
            if (title != null)
            {
                // With a title the row bottom is firstlinepos * (selectedIndex + 1) + fontHeight;
                // for fontHeight 16 and index 2 that is 21 * 3 + 16 = 79. Without a title each row
                // adds fontHeight + 5.
                textBottomY = firstlinepos * (selectedIndex + 1);
            }
            else
            {
                textBottomY = firstlinepos + (fontHeight + 5) * selectedIndex;
            }

            textBottomY += fontHeight;

            if (textBottomY > listBottom)
            {
                // selection reaches the bottom; scroll the list on the next move down
                lastVisibleIndex = selectedIndex;
            }
        }

        // Restores the origin and the full clip so later drawing on this Graphics is not offset to
        // the last row.
        translateTo(g, 0, 0);
        g.setClip(0, 0, width, height);
    }

    public final void clearContent()
    {
        this.clearItems();
        super.clearContent();
    }

    public void goBack()
    {
        // Pauses the repaint thread before leaving so it stops repainting whatever screen comes
        // next.
        MenuRepaintThread.pause();
        scrolling = false;

        super.goBack();
    }

    /**
     * Both variants leave a one-pixel margin at each side; small items also lose one pixel at top
     * and bottom.
     */
    public final void fillSelection(Graphics g, int y, int w, int h)
    {
        g.setColor(accentColor);

        if (!smallItems)
        {
            g.fillRect(1, y, w - 2, h - 1);
        }
        else
        {
            g.fillRect(1, y + 1, w - 2, h - 2);
        }
    }

    public void keyRepeated(int keyCode)
    {
        onKey(keyCode);
    }

    public void keyPressed(int keyCode)
    {
        onKey(keyCode);
    }

    public void keyReleased(int keyCode)
    {
    }

    public final void onKey(int keyCode)
    {
        int action;
        try
        {
            // Game actions are used instead of raw key codes so the keys each device maps to UP,
            // DOWN and FIRE work. Other actions are ignored, and any exception from the handlers
            // is swallowed.
            action = this.getGameAction(keyCode);

            switch (action)
            {
                case Canvas.FIRE:
                {
                    this.select();
                    break;
                }
                case Canvas.UP:
                {
                    moveUp();
                    break;
                }
                case Canvas.DOWN:
                {
                    this.moveDown();
                    break;
                }
            }
        }
        catch (Exception ex)
        {
        }

    }

    public final void moveUp()
    {
        // On the top row with nothing ever dropped, there is nothing above, so the move is
        // ignored.
        if (selectedIndex == 0 && lastVisibleIndex == 999)
        {
            // negating move, list on top
            return;
        }

        if (position < 0)
        {
            position = 0;
        }

        scrollX = scrollStart;
        // On the top row after labels were dropped, the label just before the window is put back
        // at the front. With 10 labels and 7 visible, that is index 10 - 7 - 1 = 2. The increment
        // cancels the decrement below, so the cursor stays on row 0 while the list shifts down.
        if (selectedIndex == 0)
        {
            // cursor on top level
            int itemindex = labels.size() - visibleLabels.size() - 1;
            visibleLabels.insertElementAt(labels.elementAt(itemindex), 0);

            selectedIndex++;
            if (visibleLabels.size() == labels.size())
            {
                // no more scaling lines
                lastVisibleIndex = 999;
            }
        }

        selectedIndex--;
        position--;
        repaint();
    }

    public final void moveDown()
    {
        if (selectedIndex == (visibleLabels.size() - 1))
        {
            // negating move, list on bottom
            return;
        }

        if (position > this.itemCount() - 1)
        {
            position = itemCount() - 1;
        }

        scrollX = scrollStart;
        ++selectedIndex;
        ++position;

        // Dropping the first visible label shifts the list up by one row, so the selection stays
        // at the same place on screen.
        if (selectedIndex >= lastVisibleIndex)
        {
            // need to paint scale lines
            visibleLabels.removeElementAt(0);
            // still same index
            selectedIndex--;
        }

        repaint();
    }

    public final void select()
    {
        // The bounds check uses selectedIndex, but the item itself is read at position.
        if ((this.selectedIndex < 0) || (this.selectedIndex > this.itemCount() - 1))
        {
            return;
        }

        // A value other than -99 goes to onValueChosen and stays on this screen. Otherwise a
        // target screen, if there is one, is stored in previous before goBack runs; items with
        // neither just go back.
        if (values.size() > 0)
        {
            Integer i = (Integer) values.elementAt(position);
            if (i.intValue() != -99)
            {
                // selected item is value
                onValueChosen(i.intValue());

                return;
            }
        }

        if (screens.size() > 0 && screens.elementAt(position) != null)
        {
            previous = (Displayable) screens.elementAt(position);
        }

        goBack();
    }

    /**
     * Hook for subclasses; the default ignores the chosen value.
     */
    public void onValueChosen(int index)
    {
    }

    /**
     * Repaints whatever is current on the shared display if it is a Canvas, so the repaint thread
     * serves any menu. Other Displayable types are skipped.
     */
    public static void repaintCurrent()
    {
        Displayable d = BaseScreen.display.getCurrent();
        if (!(d instanceof Canvas))
        {
            return;
        }

        ((Canvas) d).repaint();
    }

    public final void clearItems()
    {
        this.labels.removeAllElements();
        this.visibleLabels.removeAllElements();
        this.screens.removeAllElements();
        this.values.removeAllElements();
    }
}
