package online.drasavel.cmnsdk.modules.auth.listeners

import online.drasavel.cmnsdk.models.User
import online.drasavel.cmnsdk.modules.auth.views.fragments.AuthSDKException

/**
 * One callback per auth outcome. Failures carry a nullable message string, except onAuthFail, which
 * carries the failed login's AuthSDKException.
 */
interface AuthListener {
    fun isNeedSyncAccount()
    fun onGetConfigFail(e: String?)
    fun onLoginSuccess(user: User)
    fun onLoginFail(e: String?)
    fun onRegisterSuccess(user: User)
    fun onRegisterFail(e: String?)
    fun onForgotPasswordClick()
    fun onRefreshUserSuccess(user: User)
    fun onRefreshUserFail(e: String?)
    fun onAuthSuccessComplete()
    fun onAuthFail(e: AuthSDKException)
    fun onGetUserFail(e: String?)
}
