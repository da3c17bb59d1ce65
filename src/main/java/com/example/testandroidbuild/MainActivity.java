/*
 * Hooks the SDK into the game's Cocos2d-x activity: once the base class has finished onCreate, the
 * Lua helper and then the SDK proxy each receive this activity.
 */
package com.example.testandroidbuild;

import android.os.Bundle;

import com.bririrex.sdk.GameSDKProxy;
import com.bririrex.sdk.LuaHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: it sets the Lua bridge going before the game's Lua code calls it.
 */
public class MainActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LuaHelper.init(this);
        GameSDKProxy.onCreate(this);
    }
}
