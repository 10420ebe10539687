/*
 * Callback that receives either an image or a piece of text once it has loaded.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public interface MediaCallback
{
    void onImageLoaded(Image image);

    void onTextLoaded(String text);
}
