/*
 * Persists SDK session data in a private SharedPreferences file: two string values and a list of
 * charge-to-game records stored as one Gson JSON array. The single instance comes from
 * getInstance, and init must run before any property is used, because every accessor touches the
 * lateinit preference, editor and Gson fields. The list helpers read the whole list, change it in
 * memory and write it back through the property setter, which commits synchronously.
 */
package online.drasavel.cmnsdk.managers

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import online.drasavel.cmnsdk.models.ChargeToGameModel
import online.drasavel.cmnsdk.utilities.common.checkNull

class SessionManager {
    private lateinit var mEditor: SharedPreferences.Editor
    private lateinit var mPref: SharedPreferences
    private lateinit var mGson: Gson

    private val PREF_NAME = "SessionManager"

    fun init(context: Context) {
        mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        // One editor is kept and reused by every setter, and each setter commits right after its
        // put, so no change is left pending in the editor.
        mEditor = mPref.edit()
        mGson = Gson()
    }

    private val dataReferrer = "SessionDataReferrer"
    var sessionDataReferrer: String
        get() = checkNull(mPref.getString(dataReferrer, ""))
        set(value) {
            mEditor.putString(dataReferrer, value)
            mEditor.commit()
        }

    private val dataCPCode = "SessionDataCPCode"
    var sessionDataCPCode: String
        get() = checkNull(mPref.getString(dataCPCode, ""))
        set(value) {
            mEditor.putString(dataCPCode, value)
            mEditor.commit()
        }

    private val chargeToGame = "SessionChargeToGame"
    var sessionChargeToGame: MutableList<ChargeToGameModel>
        get() {
            val data = mPref.getString(chargeToGame, "")
            if (data == null || data.isEmpty()) {
                // A missing or empty entry yields a new empty list, so callers can change the
                // result without a null check.
                return ArrayList()
            }
            val listType = object : TypeToken<List<ChargeToGameModel>>() {
            }.type
            return mGson.fromJson<MutableList<ChargeToGameModel>>(data, listType)
        }
        set(value) {
            val data = mGson.toJson(value)
            if (data == null || data.isEmpty()) {
                mEditor.putString(chargeToGame, null)
            } else {
                mEditor.putString(chargeToGame, data)
            }
            mEditor.commit()
        }

    fun handleDeleteItemChargeToGame(orderID: String?) {
        val list = sessionChargeToGame
        // A null orderID clears the list; otherwise only the first record with a matching orderID
        // is removed, e.g. deleting B from [A, B, C] leaves [A, C].
        if (orderID != null) {
            var i = 0
            for (item in list) {
                if (orderID == item.orderID) {
                    // Breaking right after removeAt stops iterating the list that was just
                    // changed, which would otherwise throw ConcurrentModificationException.
                    list.removeAt(i)
                    break
                }
                i++
            }
        } else {
            list.clear()
        }
        sessionChargeToGame = list
    }

    fun handleClearAllItemChargeToGame() {
        sessionChargeToGame = ArrayList()
    }

    fun handleAddItemChargeToGame(itemChargeToGame: ChargeToGameModel) {
        // Replaces the record with the same orderID in place, or appends a new one: adding B2
        // whose orderID matches B in [A, B] gives [A, B2].
        val list = sessionChargeToGame
        var isHasItem = false
        var i = 0
        for (item in list) {
            if (item.orderID == itemChargeToGame.orderID) {
                isHasItem = true
                list[i] = itemChargeToGame
                break
            }
            i++
        }
        if (!isHasItem) list.add(itemChargeToGame)
        sessionChargeToGame = list
    }

    private object Holder {
        val instance: SessionManager = SessionManager()
    }

    companion object {
        @JvmStatic
        fun getInstance(): SessionManager {
            return Holder.instance
        }
    }
}
