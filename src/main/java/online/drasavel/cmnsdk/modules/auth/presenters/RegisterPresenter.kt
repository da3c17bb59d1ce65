/*
 * Handles the register screen by sending config and registration calls to a config interactor and
 * an auth interactor, each created with the presenter. Each method hands its arguments through
 * unchanged. It then reduces the interactor's (result, error) pair to one side. A non-null result
 * goes out with a null error, otherwise the error goes out as received.
 */
package online.drasavel.cmnsdk.modules.auth.presenters

import android.content.Context

import online.drasavel.cmnsdk.base.BasePresenter
import online.drasavel.cmnsdk.interactors.AuthInteracter
import online.drasavel.cmnsdk.interactors.ConfigInteractor
import online.drasavel.cmnsdk.models.Config
import online.drasavel.cmnsdk.models.User

class RegisterPresenter : BasePresenter() {
    private var configInteractor = ConfigInteractor()
    private var authInteracter = AuthInteracter()
    /**
     * Matches the other presenters' getConfig; any error that comes with a non-null Config is
     * dropped.
     */
    fun getConfig(
        context: Context,
        time: String,
        sign: String,
        clientIP: String,
        listener: (config: Config?, e: Exception?) -> Unit,
    ) {
        configInteractor.getConfig(context, time, sign, clientIP) { result, error ->
            if (result != null) {
                listener(result, null)
            } else {
                listener(null, error)
            }
        }
    }

    fun getRegister(
        context: Context,
        userName: String,
        password: String,
        primaryMobile: String,
        email: String,
        displayName: String,
        gender: Int,
        linkAPI: String,
        time: String,
        sign: String,
        clientIP: String,
        listener: (user: User?, e: Exception?) -> Unit,
    ) {
        // The profile fields, including gender as a raw Int, are forwarded without checks, so any
        // validation has to happen before this call or inside the interactor.
        authInteracter.getRegister(
            context,
            userName, password,
            primaryMobile,
            email,
            displayName,
            gender,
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
