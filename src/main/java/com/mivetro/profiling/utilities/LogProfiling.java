/*
 * Writes to android.util.Log only while the global enableLogs flag is set, which is off by
 * default.
 */
package com.mivetro.profiling.utilities;

import android.util.Log;

public class LogProfiling {
    public static boolean enableLogs = false;
    public static void log(String text) {
        if (!enableLogs) return;
        Log.i("mivetroProfiling", text);
    }

    public static void warning(String text) {
        if (!enableLogs) return;
        Log.w("mivetro", text);
    }
}
