/*
 * Builds the argument text for a Lua call by putting each pair into one JSONObject and serializing
 * it only when toString is called.
 */
package com.bririrex.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A table handed to Lua: toString() is the JSON object of the pairs added, the form in which Lua
 * hands its own parameters in.
 */
public class LuaTable {
    private final JSONObject table = new JSONObject();

    public void add(String key, Object value) {
        try {
            // A repeated key replaces the earlier value. A failing put is only printed, so that
            // pair is dropped.
            table.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return table.toString();
    }
}
