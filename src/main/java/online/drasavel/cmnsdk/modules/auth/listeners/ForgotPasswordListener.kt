/*
 * Callbacks for the forgot-password flow: config failure, request success or failure, and closing.
 */
package online.drasavel.cmnsdk.modules.auth.listeners

interface ForgotPasswordListener {
    fun onGetConfigFail(e: String?)
    fun onForgotPasswordSuccess(message: String)
    fun onForgotPasswordFail(message: String)
    fun onCloseDialog()
}
