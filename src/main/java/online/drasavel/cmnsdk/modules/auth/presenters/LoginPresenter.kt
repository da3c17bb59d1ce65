/*
 * Sends login, config and user-lookup calls from the auth screens to three interactors held for
 * the presenter's lifetime. Each method passes context, credentials, linkAPI, time, sign and
 * clientIP through unchanged. It then turns the asynchronous (result, error) pair into a callback
 * where at most one side is set. Any error that comes with a non-null result is dropped. When the
 * result is null the error is passed on as is, so a caller can get (null, null) if the interactor
 * supplies no error. The presenter keeps no state between calls, so the methods can be called in
 * any order.
 */
package online.drasavel.cmnsdk.modules.auth.presenters

import android.content.Context

import online.drasavel.cmnsdk.base.BasePresenter
import online.drasavel.cmnsdk.interactors.AuthInteracter
import online.drasavel.cmnsdk.interactors.ConfigInteractor
import online.drasavel.cmnsdk.interactors.UserInteractor
import online.drasavel.cmnsdk.models.Config
import online.drasavel.cmnsdk.models.User

class LoginPresenter : BasePresenter() {
    /**
     * Config, login and user lookups each go through their own interactor instance, created once
     * per presenter and reused on every call.
     */
    private val configInteractor = ConfigInteractor()
    private val authInteractor = AuthInteracter()
    private val userInteractor = UserInteractor()

    fun getConfig(
        context: Context, time: String, sign: String,
        clientIP: String,
        listener: (config: Config?, e: Exception?) -> Unit,
    ) {
        // The elvis branch runs only when result is null, because listener.invoke returns Unit and
        // the let block is never null. A config result therefore never triggers both callbacks.
        configInteractor.getConfig(context, time, sign, clientIP) { result, error ->
            result?.let {
                listener.invoke(it, null)
            } ?: run {
                listener.invoke(null, error)
            }
        }
    }

    fun getLogin(
        context: Context, userName: String, password: String,
        linkAPI: String, time: String, sign: String,
        clientIP: String,
        listener: (user: User?, e: Exception?) -> Unit,
    ) {
        // Username and password login goes through the same success/failure split as the device,
        // Facebook and Google logins below.
        authInteractor.getLoginUser(
            context,
            userName,
            password,
            linkAPI,
            time,
            sign,
            clientIP
        ) { result, error ->
            if (result != null) {
                listener(result, null)
            } else {
                listener(null, error)
            }
        }
    }

    /**
     * Login by device ID alone, with no password; the user comes back in the same (User?,
     * Exception?) form as the other logins.
     */
    fun getLoginQuickDevice(
        context: Context, deviceID: String,
        linkAPI: String, time: String, sign: String, clientIP: String,
        listener: (user: User?, e: Exception?) -> Unit,
    ) {
        authInteractor.getLoginQuickDevice(
            context,
            deviceID,
            linkAPI,
            time,
            sign,
            clientIP
        ) { result, error ->
            if (result != null) {
                listener(result, null)
            } else {
                listener(null, error)
            }
        }
    }

    /**
     * Gives the Facebook ID and access token to the auth interactor, which sends them on with the
     * shared request parameters.
     */
    fun getLoginFacebook(
        context: Context,
        facebookID: String,
        facebookAccessToken: String,
        linkAPI: String, time: String, sign: String, clientIP: String,
        listener: (user: User?, e: Exception?) -> Unit,
    ) {
        authInteractor.getLoginFacebook(
            context, facebookID, facebookAccessToken,
            linkAPI, time, sign, clientIP
        ) { result, error ->
            if (result != null) {
                listener(result, null)
            } else {
                listener(null, error)
            }
        }
    }

    /**
     * Gives the Google ID and token ID to the auth interactor in the same order as the Facebook
     * call.
     */
    fun getLoginGoogle(
        context: Context,
        googleID: String,
        googleTokenID: String,
        linkAPI: String, time: String, sign: String, clientIP: String,
        listener: (user: User?, e: Exception?) -> Unit,
    ) {
        authInteractor.getLoginGoogle(
            context, googleID, googleTokenID,
            linkAPI, time, sign, clientIP
        ) { result, error ->
            if (result != null) {
                listener(result, null)
            } else {
                listener(null, error)
            }
        }
    }

    /**
     * Looks up the user through the user interactor rather than the auth interactor, with an
     * access token the caller already holds.
     */
    fun getUserByAccessToken(
        context: Context,
        accessToken: String,
        linkAPI: String,
        time: String,
        sign: String,
        clientIP: String,
        listener: (user: User?, e: Exception?) -> Unit,
    ) {
        userInteractor.getUserByAccessToken(
            context, accessToken,
            linkAPI, time, sign, clientIP
        ) { result, error ->
            if (result != null) {
                listener(result, null)
            } else {
                listener(null, error)
            }
        }
    }
}
