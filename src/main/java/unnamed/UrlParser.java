package unnamed;

public final class UrlParser {
    public String scheme = "";
    public String port = "";
    public String host = "";
    public String path = "";

    public UrlParser(String url) {
        scheme = parseScheme(url);
        host = parseHost(url);
        port = parsePort(url);
        path = parsePath(url);
    }

    private static String parseScheme(String url) {
        String scheme = "http://";
        int p = url.indexOf(':');
        if (p != -1) {
            scheme = url.substring(0, p + 3);
        }
        return scheme;
    }

    private static String parseHost(String url) {
        String host = "";
        // The host starts two characters after the first '/' and ends at the next ':' or '/', or
        // at the end of the string. Without any '/', the host is empty.
        int s = url.indexOf('/');
        if (s != -1) {
            int c = url.indexOf(':', s + 2);
            if (c != -1) {
                host = url.substring(s + 2, c);
            } else {
                int e = url.indexOf('/', s + 2);
                if (e != -1) {
                    host = url.substring(s + 2, e);
                } else {
                    host = url.substring(s + 2, url.length());
                }
            }
        }
        return host;
    }

    // falls back to the scheme's default port when none is given
    private String parsePort(String url) {
        String port = null;
        if (scheme.equals("rtsp://")) {
            port = "554";
        } else {
            port = "80";
        }
        // The search starts at index 9 so the scheme's own colon is skipped; in the example, ':'
        // is found at 11 and '/' at 16, giving "8000". Without a port, rtsp URLs get 554 and all
        // others get 80.
        int c = url.indexOf(':', 9);
        if (c != -1) {
            int e = url.indexOf('/', c + 1);
            if (e != -1) {
                port = url.substring(c + 1, e);
            } else {
                port = url.substring(c + 1, url.length());
            }
        }
        return port;
    }

    private static String parsePath(String url) {
        String path = "/";
        // Without a '/' from index 9 on, the path is "/".
        int e = url.indexOf('/', 9);
        if (e != -1) {
            path = url.substring(e, url.length());
        }
        return path;
    }
}
