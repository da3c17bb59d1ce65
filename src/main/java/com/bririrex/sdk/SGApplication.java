/*
 * Installs MultiDex and then passes the application to the SDK's getAdjustConfig setup before any
 * activity is created.
 */
package com.bririrex.sdk;

import android.app.Application;

import androidx.multidex.MultiDex;

import online.drasavel.cmnsdk.SDKManager;

public class SGApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        SDKManager.INSTANCE.getAdjustConfig(this);
    }
}
