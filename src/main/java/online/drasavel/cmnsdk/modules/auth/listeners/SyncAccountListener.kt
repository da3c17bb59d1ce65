package online.drasavel.cmnsdk.modules.auth.listeners

import online.drasavel.cmnsdk.models.User

/**
 * Reports the sync dialog's outcome; success carries the synced account.
 */
interface SyncAccountListener {
    fun onCloseClick()
    fun onSyncAccountSuccess(user: User)
    fun onSyncAccountFail(e: String?)
}
