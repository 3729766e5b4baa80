// Stand-in for the Umeng common SDK's UMConfigure (com.umeng.commonsdk), written from this app's calls.
// There is no analytics service here: init only logs what the app sets up, when logging is on.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public final class UMConfigure {
    private static boolean logEnabled;

    private UMConfigure() {
    }

    /** Sets up with the app key and channel of the manifest (none here) and the push secret. */
    public static void init(Context context, int deviceType, String pushSecret) {
        init(context, null, null, deviceType, pushSecret);
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        if (logEnabled) {
            Log.i("UMConfigure", "init appKey=" + appKey + " channel=" + channel + " deviceType=" + deviceType);
        }
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }
}
