/*
 * Callback for an update check result with an Int flag, plus two action hooks.
 */
package online.drasavel.cmnsdk

import online.drasavel.cmnsdk.models.CheckUpdateModel

interface CheckUpdateCallback {
    fun onCheckUpdateSuccess(isShow: Int, data: CheckUpdateModel?)
    fun onUpdate()
    fun onPlayGame()
}
