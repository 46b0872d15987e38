/*
 * Logging stub: isDebug always returns false and log discards its arguments.
 */
package app.log;

public class Logger {
    public static boolean isDebug() {
        return false;
    }

    public static void log(String tag, String message) {
        isDebug();
    }
}
