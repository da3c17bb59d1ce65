/*
 * Asks a caller-supplied endpoint to start a forgotten-password flow for a user name. The POST
 * runs on the worker executor. The reply's numeric "e" and text "r" are wrapped in a
 * CodeException, which is passed to the listener as a normal result rather than thrown. Any
 * failure arrives as the listener's second argument on the main-thread executor.
 */
package online.drasavel.cmnsdk.interactors

import android.content.Context
import online.drasavel.cmnsdk.R
import online.drasavel.cmnsdk.managers.SessionManager
import online.drasavel.cmnsdk.request.CodeException
import online.drasavel.cmnsdk.request.PostRequest
import org.json.JSONObject

/**
 * Interactor for requesting a forgotten password.
 */
class ForgotPasswordInteractor : BaseInteractor() {
    fun getForgotPassword(context: Context, userName: String, linkAPI: String, time: String, sign: String, clientIP: String, listener: (CodeException?, Exception?) -> Unit) {
        submitSubTask(Runnable {
            try {
                val result = PostRequest(context, linkAPI, "UTF-8")
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addField("UserName",userName)
                        .addField("AppKey", context.getString(R.string.APP_KEY))
                        .addField("Time", time)
                        .addField("Sign", sign)
                        .addField("ClientIP", clientIP)
                        .addField("CPCode", SessionManager.getInstance().sessionDataCPCode)
                        .execute()
                // The body is parsed twice, once for each field. A missing "r", or an "e" that is
                // missing or not numeric, throws and reaches the catch below.
                val codeException = CodeException(JSONObject(result).getInt("e"),JSONObject(result).getString("r"))
                mainThreadCallback(Runnable { listener(codeException, null) })
            } catch (e: Exception) {
                mainThreadCallback(Runnable { listener(null, e) })
            }
        })
    }
}
