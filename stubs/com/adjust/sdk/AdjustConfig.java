/** Stand-in for the Adjust SDK (com.adjust.sdk, 4.x call shapes): logs what it is given. */
package com.adjust.sdk;

import android.content.Context;

/** Keeps the settings Adjust.onCreate logs; listeners are dropped, as this stand-in never tracks anything. */
public class AdjustConfig {
    final String appToken;
    final String environment;
    LogLevel logLevel;
    boolean sendInBackground;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setSendInBackground(boolean sendInBackground) {
        this.sendInBackground = sendInBackground;
    }

    /**
     * Unlike this stub, the Adjust SDK keeps each of these listeners and calls it back with
     * attribution, event and session results.
     */
    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
    }

    public void setOnEventTrackingSucceededListener(OnEventTrackingSucceededListener listener) {
    }

    public void setOnEventTrackingFailedListener(OnEventTrackingFailedListener listener) {
    }

    public void setOnSessionTrackingSucceededListener(OnSessionTrackingSucceededListener listener) {
    }

    public void setOnSessionTrackingFailedListener(OnSessionTrackingFailedListener listener) {
    }
}
