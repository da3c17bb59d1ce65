package online.drasavel.cmnsdk.modules.auth.listeners

/**
 * Success carries no payload, and a failure's message may be null.
 */
interface RefreshTokenListener {
    fun onSuccess()
    fun onFailed(message : String?)
}
