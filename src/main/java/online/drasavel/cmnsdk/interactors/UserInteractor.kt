/*
 * Fetches a User for an access token by posting a signed form request on a background task.
 * getUserByAccessToken submits a Runnable through submitSubTask, which sends the request and
 * parses the reply's "r" string into a User with Gson. It reports the result or the caught
 * exception to the listener through mainThreadCallback.
 */
package online.drasavel.cmnsdk.interactors

import android.content.Context
import com.google.gson.Gson
import online.drasavel.cmnsdk.R
import online.drasavel.cmnsdk.managers.SessionManager
import online.drasavel.cmnsdk.models.User
import online.drasavel.cmnsdk.request.PostRequest
import org.json.JSONObject

internal class UserInteractor : BaseInteractor() {
    fun getUserByAccessToken(
        context: Context,
        accessToken: String,
        linkAPI: String,
        time: String,
        sign: String,
        clientIP: String,
        listener: (user: User?, error: Exception?) -> Unit
    ) {
        this.submitSubTask(object : Runnable {
            override fun run() {
                try {
                    // Only AppKey and CPCode are added here. AppKey comes from resources, and
                    // CPCode is read from SessionManager when the task runs. Time and Sign pass
                    // through unchanged and must match what the caller signed.
                    val result = PostRequest(context, linkAPI, "UTF-8")
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addField("AppKey", context.getString(R.string.APP_KEY))
                        .addField("AccessToken", accessToken)
                        .addField("Time", time)
                        .addField("Sign", sign)
                        .addField("ClientIP", clientIP)
                        .addField("CPCode", SessionManager.getInstance().sessionDataCPCode)
                        .execute()
                    // A reply that is not a JSON object, or has no "r" entry, throws and is
                    // reported through the catch branch.
                    val user = Gson().fromJson(JSONObject(result).getString("r"), User::class.java)
                    mainThreadCallback(object : Runnable {
                        override fun run() {
                            listener(user, null)
                        }
                    })
                } catch (e: Exception) {
                    // The listener gets a null user and the exception, so callers must check the
                    // error before using the user.
                    mainThreadCallback(object : Runnable {
                        override fun run() {
                            listener(null, e)
                        }
                    })
                }
            }
        })
    }
}
