/*
 * Callback for login results and logout outcome; login failure carries a nullable message.
 */
package online.drasavel.cmnsdk

import online.drasavel.cmnsdk.models.User

interface AuthCallback {
    fun onLoginSuccess(user: User)
    fun onLoginFail(e: String?)
    fun onLogoutResult(result: Boolean)
}
