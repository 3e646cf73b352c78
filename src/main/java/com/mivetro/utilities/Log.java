package com.mivetro.utilities;

/**
 * This debugging class to show the log information on the filtered tab
 */
public class Log {

    /**
     * The part of the message to filter, plus all log messages
     */
    private final static String TAG = "mivetro";

    /**
     * Flag enabling or disabling logging messages
     */
    public static boolean enableLogs;

    /**
     * Display log information as an information message
     * @param msg The message to display
     */
    public static void log(String msg) {

        // Info messages are dropped unless enableLogs is set, which defaults to false.
        if (!enableLogs) return;

        android.util.Log.i(TAG, msg);
    }

    /**
     * Display log information as a warning message
     * @param msg The message to display
     */
    public static void warning(String msg) {
        // Warnings are always written, regardless of enableLogs.
        android.util.Log.w(TAG, msg);
    }
}
