/** Stand-in for the MesgLog tracking library (com.mesglog.sdk): logs what it is given. */
package com.mesglog.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class MesgLog {
    private static final String TAG = "MesgLog";

    public static void sendLogInstall(Activity activity, String ext) {
        Log.d(TAG, "sendLogInstall " + activity.getClass().getName() + " ext=" + ext);
    }

    public static void sendLogAction(Activity activity, String action, String ext) {
        Log.d(TAG, "sendLogAction " + activity.getClass().getName() + " action=" + action + " ext=" + ext);
    }

    public static void sendLogClickBanner(Context context, String appId, String currentActivity, String currentAction, String ext) {
        Log.d(TAG, "sendLogClickBanner appId=" + appId + " activity=" + currentActivity
                + " action=" + currentAction + " ext=" + ext);
    }
}
