/*
 * Abstract canvas for list screens with two cursors. top moves vertically between 0 and limit and
 * drives a scroll window; selected moves horizontally between 0 and maxIndex-1. onKey maps the
 * FIRE, UP, DOWN, LEFT and RIGHT game actions to onSelect and the move methods. As a
 * MediaCallback, it latches the first failed load and reports it through the shared MessageScreen.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class ListScreen extends BaseScreen implements MediaCallback {
    public int maxIndex;
    public int limit;
    public int top;
    public int selected;
    public HeaderBar[] items;
    public int window;
    public int shift;
    public int scrollOffset;
    public boolean failed;
    public MessageScreen messageScreen;

    public ListScreen(AppContext context, int count) {
        super(context);

        if (compact) {
            font = Fonts.getSmallBoldFont();
        }
        items = new HeaderBar[count];
        messageScreen = MessageScreen.getInstance();
        // Registers this screen as the place the shared message screen returns to after showing a
        // report.
        messageScreen.setReturnScreen(this);
    }

    public final void setRange(int maxIndex, int limit) {
        this.maxIndex = maxIndex;
        this.limit = limit;
    }

    public void report(String message) {
        if (messageScreen != null) {
            messageScreen.show(message);
        }
    }

    /**
     * Only a null image counts as a failure; once failed is set, later failures are not reported.
     */
    public final void onImageLoaded(Image downloaded) {
        // only the first failure is reported
        if ( !failed) {
            try {
                if (downloaded != null) return;
                throw new Exception("Image is empty!");
            } catch (Exception error) {
                failed = true;
                report(error.getMessage());
            }
        }
    }

    public final void onTextLoaded(String status) {
        if ( !failed) {
            try {
                // An empty response reports "Response is empty!", and a response containing
                // "error" is reported as the message itself. A null status throws a
                // NullPointerException inside the try, so it too sets failed.
                if (status.equals("")) throw new Exception("Response is empty!");
                if (status.indexOf("error") == -1) return;
                throw new Exception(status);
            } catch (Exception error) {
                failed = true;
                report(error.getMessage());
            }
        }
    }

    public void keyRepeated(int keyCode) {
        onKey(keyCode);
    }

    public void keyReleased(int keyCode) {
    }

    public void keyPressed(int keyCode) {
        onKey(keyCode);
    }

    public final void onKey(int keyCode) {
        // Exceptions from getGameAction or from a move handler are dropped, so a bad key does
        // nothing.
        try {
            switch (getGameAction(keyCode)) {
                case Canvas.FIRE:
                    onSelect();
                    return;
                case Canvas.UP:
                    moveUp();
                    return;
                case Canvas.LEFT:
                    movePrev();
                    return;
                case Canvas.RIGHT:
                    moveNext();
                    return;
                case Canvas.DOWN:
                    moveDown();
                    return;
                default:
                    return;
            }
        } catch (Exception ex) {
        }
    }

    public void moveUp() {
        // Clamps at 0: with top == 0, the +1 and -1 cancel. shift still decreases on every call
        // within range, even when top does not move.
        if (top <= limit && top >= 0) {
            if (top == 0) {
                top += 1;
            }
            top -= 1;
            if (window > 0) {
                // Checks the new top; with limit 9 and window 5, any top of 4 or less scrolls up
                // by one, and the offset never goes below 0.
                if (top <= limit - window) {
                    scrollOffset -= 1;
                }
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                }
            }
            shift -= 1;
            repaint();
        }
    }

    public void moveDown() {
        if (top <= limit && top >= 0) {
            // Clamps at limit in the same way; the scroll test below uses top before it is
            // incremented.
            if (top == limit) {
                top -= 1;
            }
            if (window > 0) {
                if (top + 1 >= window) {
                    scrollOffset += 1;
                }
                // Caps scrollOffset at limit+1-window; with limit 9 and window 5 it stops at 5.
                if (window + scrollOffset > limit + 1) {
                    scrollOffset -= 1;
                }
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                }
            }
            top += 1;
            shift += 1;
            repaint();
        }
    }

    public void movePrev() {
        if (selected <= maxIndex && selected >= 0) {
            if (selected == 0) {
                selected += 1;
            }
            selected -= 1;
            repaint();
        }
    }

    public void moveNext() {
        if (selected <= maxIndex && selected >= 0) {
            // Clamps selected at maxIndex-1: at that value the -1 and +1 cancel.
            if (selected == maxIndex - 1) {
                selected -= 1;
            }
            selected += 1;
            repaint();
        }
    }

    public abstract void onSelect();

    public void paint(Graphics g) {
        super.paint(g);

        fontHeight = getFont().getHeight();
    }

    /**
     * Empty slots in items are skipped.
     */
    public void setItemState(int backgroundColor) {
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                items[i].backgroundColor = backgroundColor;
            }
        }
    }
}
