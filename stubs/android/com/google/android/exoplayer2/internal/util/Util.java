// Stand-in for the ExoPlayer library embedded by the SDK (not available here): its utility class.
package com.google.android.exoplayer2.internal.util;

import android.content.Context;
import android.os.Build;

public final class Util {

    private Util() {
    }

    public static String getUserAgent(Context context, String applicationName) {
        // ExoPlayer's also adds the app's version name and the library version.
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
