package online.drasavel.cmnsdk.modules.auth.views.fragments

/**
 * A failed login; the code tells which login and which step failed.
 */
class AuthSDKException(val code: Int, message: String?) : Exception(message)
