/*
 * Gathers device details for the Lua bridge: the device id comes from PhoneUtils, the MAC address
 * from the Wi-Fi service, and the screen size from an activity's display metrics, each returned as
 * a string.
 */
package com.bririrex.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;

import online.drasavel.cmnsdk.utilities.PhoneUtils;

public class CommonUtil {
    public static String getDeviceID(Context context) {
        return PhoneUtils.INSTANCE.getDeviceID(context);
    }

    public static String getMacID(Context context) {
        // Looked up through the application context, so the service is not tied to the calling
        // activity.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String mac = wifiManager.getConnectionInfo().getMacAddress();
        // A null MAC becomes "", so callers always get a string.
        return mac == null ? "" : mac;
    }

    /**
     * Width x height of the display in pixels, for example "1080x1920".
     */
    public static String getResolution(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }
}
