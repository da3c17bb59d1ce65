package online.drasavel.cmnsdk.modules.auth.listeners

import online.drasavel.cmnsdk.models.User

/**
 * One callback per auth outcome. Failures carry only a nullable message string, not an exception.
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
}
