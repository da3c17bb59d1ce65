/** Stand-in for the Cocos2d-x engine helper (org.cocos2dx.lib): keeps bool settings in SharedPreferences of the running Cocos2dxActivity. */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class Cocos2dxHelper {
    private static final String TAG = "Cocos2dxHelper";
    /**
     * A file of its own, unlike the Cocos2d-x helper, which keeps these settings in
     * "Cocos2dxPrefsFile".
     */
    private static final String PREFS_NAME = "cocos2dx_standin_prefs";

    private static SharedPreferences prefs() {
        Context context = Cocos2dxActivity.getContext();
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setBoolForKey(String key, boolean value) {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            Log.w(TAG, "setBoolForKey(" + key + ") before any Cocos2dxActivity was created: ignored");
            return;
        }
        prefs.edit().putBoolean(key, value).apply();
        Log.d(TAG, "setBoolForKey " + key + " = " + value);
    }

    public static boolean getBoolForKey(String key, boolean defaultValue) {
        SharedPreferences prefs = prefs();
        return prefs == null ? defaultValue : prefs.getBoolean(key, defaultValue);
    }
}
