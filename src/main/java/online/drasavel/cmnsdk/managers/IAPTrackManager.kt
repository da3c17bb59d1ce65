/*
 * Uploads in-app purchase charges stored in the session and clears them once the upload reports no
 * error. The public postIAPTrack reads the session list and the stored config, then builds the
 * URL, time stamp and signature. It serializes either the given item or the whole list, and calls
 * the private overload that wraps PaymentInteractor. Nothing is sent when the session list is
 * empty or no config is stored.
 */
package online.drasavel.cmnsdk.managers

import android.content.Context
import com.google.gson.Gson
import java.util.Date
import online.drasavel.cmnsdk.interactors.PaymentInteractor
import online.drasavel.cmnsdk.models.ChargeToGameModel
import online.drasavel.cmnsdk.utilities.DateTimeUtils
import online.drasavel.cmnsdk.utilities.HashUtils
import online.drasavel.cmnsdk.utilities.PhoneUtils

internal object IAPTrackManager {

    fun postIAPTrack(
        context: Context,
        clientIP: String,
        itemChargeToGame: ChargeToGameModel? = null
    ) {
        val sessionChargeToGame = SessionManager.getInstance().sessionChargeToGame
        // An empty session list returns at once, even when itemChargeToGame is supplied.
        if (sessionChargeToGame.size > 0) {
            val config = UserManager(context).getConfig()
            // The same time value goes into both the signature and the request, so the two agree.
            val time = DateTimeUtils.formatTimeToNumber(Date())
            // run executes only for a non-null config. Inside it, domainApi "api.host" and
            // urlIAPTrack "track" give "api.host/track".
            config?.run {
                val deviceID = PhoneUtils.getDeviceID(context)
                val linkAPI = "${this.domainApi}/${this.urlIAPTrack}"
                // The signature covers device ID, the fixed OS string "android", client IP and
                // time.
                val sign = HashUtils.getHashCodeIAPTrack(
                    context,
                    PhoneUtils.getDeviceID(context),
                    "android",
                    clientIP,
                    time
                )
                // A given item is sent alone as a one-element JSON array. Otherwise every session
                // charge is sent.
                val iapTrack = if (itemChargeToGame != null) {
                    Gson().toJson(listOf(itemChargeToGame))
                } else {
                    Gson().toJson(sessionChargeToGame)
                }
                this@IAPTrackManager.postIAPTrack(
                    context,
                    deviceID,
                    clientIP,
                    time,
                    sign,
                    linkAPI,
                    iapTrack
                ) { result, error ->
                    if (error == null) {
                        // Every stored charge is cleared, including when only the single given
                        // item was sent.
                        SessionManager.getInstance().handleClearAllItemChargeToGame()
                    }
                }
            }
        }
    }

    private fun postIAPTrack(
        context: Context,
        deviceID: String,
        clientIP: String,
        time: String,
        sign: String,
        linkAPI: String,
        iapTrack: String,
        listener: (result: String?, error: Exception?) -> Unit
    ) {
        PaymentInteractor().postIAPTrack(
            context,
            deviceID,
            clientIP,
            time,
            sign,
            linkAPI,
            iapTrack
        ) { result, error ->
            if (result != null) {
                listener(result, null)
            } else {
                listener(null, error)
            }
        }

    }
}
