/*
 * Callbacks that report SDK flow outcomes: successes deliver a User, failures a nullable message
 * string.
 */
package online.drasavel.cmnsdk.modules.main.listeners

import online.drasavel.cmnsdk.models.User

interface SDKListener {

    fun onGetConfigFail(e: String?)

    fun onRegisterAccountSuccess(user: User)

    fun onRegisterAccountFail(e: String?)

    fun onLoginSuccess(user: User)

    fun onLoginFail(e: String?)

    fun onSyncAccountSuccess(user: User)

    /**
     * Third outcome of account sync, carrying neither a user nor a message.
     */
    fun onSyncAccountNone()

    fun onSyncAccountFail(e: String?)

    fun onRefreshUserSuccess(user: User)

    fun onRefreshUserFail(e: String?)

    fun isNeedSyncAccount()

    fun onDialogClose()



}
