/** Stand-in for the ad module (com.modules.adm): logs what it is given; it shows no ads and sends no messages. */
package com.modules.adm;

import android.app.Application;
import android.util.Log;

public class Module {
    private static final String TAG = "Module";
    private static final Module SHARED = new Module();
    private Application application;
    private IModule listener;

    private Module() {
    }

    public static void initialized(Application application) {
        SHARED.application = application;
        Log.d(TAG, "initialized " + application.getPackageName());
    }

    public static Module shared() {
        return SHARED;
    }

    public void build(IModule listener) {
        this.listener = listener;
        Log.d(TAG, "build" + (application == null ? " (not initialized)" : ""));
    }

    public void destroy() {
        listener = null;
        Log.d(TAG, "destroy");
    }

    public void trackOpenApp() {
        Log.d(TAG, "trackOpenApp");
    }
}
