/*
 * Prints log lines to standard output and, while storing is set, keeps them in a static Vector;
 * all state is static, so the lazily made instance carries none.
 */
package unnamed;

import java.util.Vector;

public final class Logger {

    private static Vector entries = new Vector();
    private static Logger instance;
    private static boolean printToConsole = true;
    private static boolean storing;

    private Logger()
    {
    }

    public static Logger getInstance()
    {
        if (instance == null)
        {
            instance = new Logger();
        }
        return instance;
    }

    public static void log(String s)
    {
        if(printToConsole == true)
        {
            System.out.println(s);
        }

        if(storing == true)
        {
            entries.addElement(s);
        }
    }

    public static void clear()
    {
        // Empties the stored lines only; the print and store flags keep their values.
        entries.removeAllElements();
    }
}
