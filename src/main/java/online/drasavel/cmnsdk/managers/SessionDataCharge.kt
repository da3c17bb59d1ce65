/*
 * Stores one SessionChargeModel as JSON in a private SharedPreferences file, through a single
 * shared instance. getInstance returns the Holder instance. init must run with a Context before
 * sessionDataCharge is read or written, because the preference, editor and Gson fields are
 * lateinit and throw until set. Reads turn the stored string back into a model, and writes
 * serialize it and commit at once.
 */
package online.drasavel.cmnsdk.managers

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import online.drasavel.cmnsdk.models.SessionChargeModel

internal class SessionDataCharge {
    private lateinit var mEditor: SharedPreferences.Editor
    private lateinit var mPref: SharedPreferences
    private lateinit var mGson: Gson
    private val PREF_NAME = "SessionDataCharge"
    /**
     * Calling init again replaces the preferences, editor and Gson with fresh ones.
     */
    fun init(context: Context) {
        mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        mEditor = mPref.edit()
        mGson = Gson()
    }

    companion object {
        @JvmStatic
        fun getInstance(): SessionDataCharge {
            return Holder.instance
        }
    }

    /**
     * The JVM creates this instance on first access, and only once.
     */
    private object Holder {
        val instance = SessionDataCharge()
    }

    private val dataCharge = "SessionDataCharge"
    var sessionDataCharge: SessionChargeModel
        get() {
            val json: String? = mPref.getString(dataCharge, "")
            // A missing or empty stored string gives a new default SessionChargeModel, never null.
            return if (json == null || json.isEmpty()) {
                SessionChargeModel()
            } else {
                mGson.fromJson(json, SessionChargeModel::class.java)
            }
        }
        set(data) {
            val json = mGson.toJson(data)
            if (json == null || json.isEmpty()) {
                // In SharedPreferences, storing null removes the key.
                mEditor.putString(dataCharge, null)
            } else {
                mEditor.putString(dataCharge, json)
            }
            // commit writes synchronously on the calling thread, and its success flag is ignored.
            mEditor.commit()
        }
}
