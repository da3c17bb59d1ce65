/** Stand-in for the Cocos2d-x Lua bridge (org.cocos2dx.lib): there is no Lua here, so each call is logged and kept in order in CALLS. */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
    private static final String TAG = "Cocos2dxLuaJavaBridge";

    /** Calls received, in order: {target, value}; target is the function id as text or the global function name. */
    public static final List<String[]> CALLS = Collections.synchronizedList(new ArrayList<String[]>());

    public static void clearCalls() {
        CALLS.clear();
    }

    /**
     * Runs no Lua and always returns 0; in Cocos2d-x these bridge methods are native calls into
     * the Lua state.
     */
    public static int callLuaFunctionWithString(int functionId, String value) {
        Log.d(TAG, "callLuaFunctionWithString(" + functionId + "): " + value);
        CALLS.add(new String[]{String.valueOf(functionId), value});
        return 0;
    }

    public static int callLuaGlobalFunctionWithString(String name, String value) {
        Log.d(TAG, "callLuaGlobalFunctionWithString(" + name + "): " + value);
        CALLS.add(new String[]{name, value});
        return 0;
    }

    public static int releaseLuaFunction(int functionId) {
        Log.d(TAG, "releaseLuaFunction(" + functionId + ")");
        return 0;
    }
}
