/*
 * Asks ConfigInteractor for update information and forwards the outcome to the caller.
 * postCheckUpdate delegates to the private callPostCheckUpdate, which creates a new
 * ConfigInteractor for each call. Both layers pass on a non-null model with a null error.
 * Otherwise they pass null with whatever error arrived, and that error may itself be null.
 */
package online.drasavel.cmnsdk.managers

import android.content.Context
import online.drasavel.cmnsdk.interactors.ConfigInteractor
import online.drasavel.cmnsdk.models.CheckUpdateModel

object CheckUpdateManager {
    fun postCheckUpdate(
        context: Context,
        versionSDK: String,
        versionBuild: String,
        time: String,
        sign: String,
        bundleId: String,
        clientIP: String,
        listener: (checkUpdate: CheckUpdateModel?, error: Exception?) -> Unit
    ) {
        callPostCheckUpdate(
            context, versionSDK, versionBuild,
            time, sign,
            bundleId, clientIP
        ) { checkUpdate, error ->
            if (checkUpdate != null) {
                // Success depends only on a non-null model, so any error that arrives with it is
                // dropped.
                listener(checkUpdate, null)
            } else {
                listener(null, error)
            }
        }
    }

    private fun callPostCheckUpdate(
        context: Context,
        versionSDK: String,
        versionBuild: String,
        time: String,
        sign: String,
        bundleId: String,
        clientIP: String,
        listener: (checkUpdate: CheckUpdateModel?, error: Exception?) -> Unit
    ) {
        // This layer holds no state, so concurrent checks do not share anything here.
        ConfigInteractor().getCheckUpdate(
            context,
            versionSDK,
            versionBuild,
            time,
            sign,
            bundleId,
            clientIP
        ) { checkUpdate, error ->
            if (checkUpdate != null) {
                listener(checkUpdate, null)
            } else {
                listener(null, error)
            }
        }
    }
}
