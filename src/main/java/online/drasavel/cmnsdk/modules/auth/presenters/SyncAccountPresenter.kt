/*
 * Relays two network requests from a view to its interactors and hands each result back through a
 * callback: fetching config, and syncing a quick-device account into a full user. Both methods
 * reshape the interactor's answer so the listener gets exactly one of a result or an error, never
 * both.
 */
package online.drasavel.cmnsdk.modules.auth.presenters

import android.content.Context

import online.drasavel.cmnsdk.base.BasePresenter
import online.drasavel.cmnsdk.interactors.ConfigInteractor
import online.drasavel.cmnsdk.interactors.SynQuickDeviceInteractor
import online.drasavel.cmnsdk.models.Config
import online.drasavel.cmnsdk.models.User

class SyncAccountPresenter : BasePresenter() {

    private val synQuickDeviceInteractor = SynQuickDeviceInteractor()
    private var configInteractor = ConfigInteractor()

    /**
     * Forwards a non-null config with a null error; otherwise passes on the interactor's error,
     * which may itself be null.
     */
    fun getConfig(
        context: Context,
        time: String,
        sign: String,
        clientIP: String,
        listener: (Config?, Exception?) -> Unit
    ) {
        configInteractor.getConfig(context, time, sign, clientIP) { config, error ->
            if (config != null) {
                listener(config, null)
            } else {
                listener(null, error)
            }
        }
    }

    /**
     * Passes every argument through to the interactor in the same order; on a null user the
     * listener gets only the error.
     */
    fun getSyncAccount(
        context: Context,
        deviceID: String,
        userName: String,
        password: String,
        email: String,
        primaryMobile: String,
        displayName: String,
        gender: String,
        linkAPI: String,
        time: String,
        sign: String,
        clientIP: String,
        listener: (User?, Exception?) -> Unit
    ) {
        synQuickDeviceInteractor.getSynQuickDevice(
            context,
            deviceID,
            userName,
            password,
            email,
            primaryMobile,
            displayName,
            gender,
            linkAPI,
            time,
            sign,
            clientIP
        ) { user, e ->
            if (user != null) {
                listener(user, null)
            } else {
                listener(null, e)
            }
        }
    }
}
