/*
 * Runs the forgot-password flow by passing each call, with its parameters unchanged, to a config
 * interactor or a forgot-password interactor, each created with the presenter. Both methods turn
 * the interactor's (result, error) pair into a pair with one side set. A non-null result is passed
 * on with a null error, and otherwise the error is passed on as received, which may itself be
 * null.
 */
package online.drasavel.cmnsdk.modules.auth.presenters

import android.content.Context

import online.drasavel.cmnsdk.base.BasePresenter
import online.drasavel.cmnsdk.interactors.ConfigInteractor
import online.drasavel.cmnsdk.interactors.ForgotPasswordInteractor
import online.drasavel.cmnsdk.models.Config
import online.drasavel.cmnsdk.request.CodeException

class ForgotPasswordPresenter : BasePresenter() {
    private var configInteractor = ConfigInteractor()
    private val forgotPasswordInteractor = ForgotPasswordInteractor()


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

    fun getForgotPassword(
        context: Context,
        userName: String,
        linkAPI: String,
        time: String,
        sign: String,
        clientIP: String,
        listener: (forgotPass: CodeException?, e: Exception?) -> Unit,
    ) {
        // A non-null CodeException counts as the success payload here, so the caller gets it in
        // the first slot and must read its contents to judge the outcome.
        forgotPasswordInteractor.getForgotPassword(
            context,
            userName,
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
}
