/** Stand-in for the Adjust SDK (com.adjust.sdk, 4.x call shapes): logs what it is given. */
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    private static final String TAG = "Adjust";
    private static AdjustConfig config;
    private static boolean enabled = true;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.d(TAG, "onCreate appToken=" + adjustConfig.appToken + " environment=" + adjustConfig.environment
                + " logLevel=" + adjustConfig.logLevel + " sendInBackground=" + adjustConfig.sendInBackground);
    }

    public static void onResume() {
        Log.d(TAG, "onResume" + (config == null ? " (not created)" : ""));
    }

    public static void onPause() {
        Log.d(TAG, "onPause" + (config == null ? " (not created)" : ""));
    }

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
        Log.d(TAG, "setEnabled " + isEnabled);
    }

    /**
     * Only logs the event and sends nothing, unlike the Adjust SDK, which passes tracked events on
     * to its servers.
     */
    public static void trackEvent(AdjustEvent event) {
        Log.d(TAG, "trackEvent " + event + (enabled ? "" : " (disabled, not sent)"));
    }
}
