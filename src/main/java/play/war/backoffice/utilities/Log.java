/*
 * Wraps Android logging: debug messages appear only when enableLogs is set, and warnings are
 * always written.
 */
package play.war.backoffice.utilities;

public class Log {
    public static boolean enableLogs = false;
    public static void log(String text) {
        if(!enableLogs) return;
        android.util.Log.i("backOfficeDebug", text);
    }

    public static void warning(String text) {
        android.util.Log.w("backOffice", text);
    }
}
