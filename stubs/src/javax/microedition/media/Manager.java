/*
 * Stand-in for the phone's media player (MMAPI), see README.md.
 * It comes ahead of MicroEmulator's Manager, which lists no content types.
 * Its players play no sound: they last as long as the audio they are given.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

public final class Manager {

    private static final String[] CONTENT_TYPES = { FramePlayer.MPEG, FramePlayer.AAC };

    private Manager() {
    }

    public static String[] getSupportedContentTypes(String protocol) {
        return (String[]) CONTENT_TYPES.clone();
    }

    // there is no createPlayer(String): no protocol is played from a locator
    public static String[] getSupportedProtocols(String contentType) {
        return new String[0];
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        for (int i = 0; i < CONTENT_TYPES.length; i++) {
            if (CONTENT_TYPES[i].equalsIgnoreCase(type)) {
                return new FramePlayer(stream, CONTENT_TYPES[i]);
            }
        }
        throw new MediaException("Unsupported content type: " + type);
    }
}
