package online.drasavel.cmnsdk.modules.auth.listeners

import online.drasavel.cmnsdk.models.User

/**
 * Unlike AuthListener, the success user here is nullable.
 */
interface SyncAccountListener {
    fun onCloseClick()
    fun onSyncAccountSuccess(user: User?)
    fun onSyncAccountFail(e: String?)
}
