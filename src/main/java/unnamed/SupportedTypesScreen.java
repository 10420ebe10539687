/*
 * Lists, after a back entry, every protocol and every content type the media Manager reports when
 * asked with a null argument, under two headings in small items.
 */
package unnamed;

import javax.microedition.media.Manager;

public final class SupportedTypesScreen extends BaseMenuScreen {

    public SupportedTypesScreen(AppContext parent) {
        super(parent);

        smallItems = true;

        populateLists();
    }

    private void populateLists() {
        // The back entry carries the inherited previous screen as its value.
        addItem("<< Back to Menu", previous);

        // adds protocols
        String list[] = Manager.getSupportedProtocols(null);

        addItem("PROTOCOLS:");

        for (int i = 0; i < list.length; ++i) {
            addItem("* " + list[i]);
        }

        // adds mime types
        addItem("MIME TYPES:");

        String[] types = Manager.getSupportedContentTypes(null);

        for (int i = 0; i < types.length; ++i) {
            addItem("* " + types[i]);
        }
    }

    public final void goBack() {
        // The list is emptied before the inherited goBack leaves this screen.
        clearContent();
        super.goBack();
    }

}
