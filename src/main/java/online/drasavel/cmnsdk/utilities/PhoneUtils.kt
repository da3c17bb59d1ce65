/*
 * Reads two device facts from Android system services: the ANDROID_ID setting, and whether an
 * active network is connected.
 */
package online.drasavel.cmnsdk.utilities

import android.content.Context
import android.net.ConnectivityManager
import android.provider.Settings

object PhoneUtils {
    /**
     * The device's ANDROID_ID, or "" when the system has none.
     */
    fun getDeviceID(context: Context): String {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }

    fun isNetworkConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the left side is null, and null == true is false, so the method
        // returns false in that case.
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }
}
