package online.drasavel.cmnsdk.modules.auth.listeners

/**
 * Success carries no payload, and a failure must supply a non-null message.
 */
interface RefreshTokenListener {
    fun onSuccess()
    fun onFailed(message : String)
}
