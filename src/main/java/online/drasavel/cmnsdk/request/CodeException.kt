package online.drasavel.cmnsdk.request

/**
 * The server's error envelope: code is its "e" and the message its "r".
 */
class CodeException(val code: Int, message: String) : Exception(message)
