/** Stand-in for the Google Play services security provider installer: there is nothing to install here, so it only logs. */
package com.google.android.gms.security;

import android.content.Context;
import android.util.Log;

public class ProviderInstaller {
    public static void installIfNeeded(Context context) {
        Log.d("ProviderInstaller", "installIfNeeded: no Play services here, the platform's provider is used");
    }
}
