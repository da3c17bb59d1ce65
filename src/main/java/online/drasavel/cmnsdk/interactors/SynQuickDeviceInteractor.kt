/*
 * Posts a device ID with account details (user name, password, email, mobile, display name and
 * gender) as a form request, and turns the reply into a User. getSynQuickDevice does its work in a
 * Runnable given to submitSubTask. The Runnable builds and sends the request, then parses the "r"
 * entry of the JSON reply with Gson. It hands the outcome to the listener through
 * mainThreadCallback. The listener gets either a User with a null error, or null with the caught
 * exception.
 */
package online.drasavel.cmnsdk.interactors

import android.content.Context
import com.google.gson.Gson
import online.drasavel.cmnsdk.R
import online.drasavel.cmnsdk.managers.SessionManager
import online.drasavel.cmnsdk.models.User
import online.drasavel.cmnsdk.request.PostRequest
import org.json.JSONObject

internal class SynQuickDeviceInteractor : BaseInteractor() {
    fun getSynQuickDevice(
        context: Context,
        deviceID: String,
        userName: String,
        password: String,
        email: String,
        primaryMobile: String,
        displayName: String,
        gender: String,
        linkAPI: String,
        time: String,
        sign: String,
        clientIP: String,
        listener: (user: User?, error: Exception?) -> Unit
    ) {
        this.submitSubTask(object : Runnable {
            override fun run() {
                try {
                    // The request adds AppKey from resources, fixes ClientOS to "android", and
                    // reads CPCode from the SessionManager singleton when the task runs. Time and
                    // Sign are sent exactly as passed, so the caller must compute the signature
                    // over matching values.
                    val result = PostRequest(context, linkAPI, "UTF-8")
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addField("AppKey", context.getString(R.string.APP_KEY))
                        .addField("DeviceID", deviceID)
                        .addField("UserName", userName)
                        .addField("Password", password)
                        .addField("Email", email)
                        .addField("PrimaryMobile", primaryMobile)
                        .addField("DisplayName", displayName)
                        .addField("Gender", gender)
                        .addField("ClientOS", "android")
                        .addField("ClientIP", clientIP)
                        .addField("Time", time)
                        .addField("Sign", sign)
                        .addField("CPCode", SessionManager.getInstance().sessionDataCPCode)
                        .execute()
                    // The reply must be a JSON object with an "r" entry holding User JSON. Bad
                    // JSON or a missing "r" throws, and the catch below handles it.
                    val user = Gson().fromJson(JSONObject(result).getString("r"), User::class.java)
                    mainThreadCallback(object : Runnable {
                        override fun run() {
                            listener(user, null)
                        }
                    })
                } catch (e: Exception) {
                    // Network, resource and parse failures all end here, and the exception is
                    // passed to the listener instead of being thrown.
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
