/*
 * Fetches SDK configuration and update-check data from remote endpoints. Each method returns at
 * once and does its network work on the worker executor. That work builds a form-encoded POST,
 * parses the reply's "r" string into a model with Gson, and then posts to the main-thread
 * executor. The listener there gets either the model with a null exception, or null with the
 * caught exception.
 */
package online.drasavel.cmnsdk.interactors

import android.content.Context
import com.google.gson.Gson
import online.drasavel.cmnsdk.R
import online.drasavel.cmnsdk.managers.SessionManager
import online.drasavel.cmnsdk.models.CheckUpdateModel
import online.drasavel.cmnsdk.models.Config
import online.drasavel.cmnsdk.request.PostRequest
import org.json.JSONObject

/**
 * Interactors for get Config.
 */
class ConfigInteractor : BaseInteractor() {
    /**
     * The endpoint and app key come from string resources. CPCode is read from the SessionManager
     * singleton when the task runs on the worker thread, not when this method is called. The SDK
     * version is fixed here, while getCheckUpdate takes it as a parameter.
     */
    fun getConfig(context: Context, time: String, sign: String, clientIP: String, listener: (Config?, Exception?) -> Unit) {
        submitSubTask(Runnable {
            try {
                val result = PostRequest(context, context.getString(R.string.BASE_URL), "UTF-8")
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addField("VersionSDK", "1.0.1")
                        .addField("ClientOS", "android")
                        .addField("ClientIP", clientIP)
                        .addField("AppKey", context.getString(R.string.APP_KEY))
                        .addField("Time", time)
                        .addField("Sign", sign)
                        .addField("CPCode", SessionManager.getInstance().sessionDataCPCode)
                        .execute()
                // The response must be a JSON object whose "r" field holds a JSON string.
                val config = Gson().fromJson(JSONObject(result).getString("r"), Config::class.java)
                mainThreadCallback(Runnable { listener(config, null) })
            } catch (e: Exception) {
                // Network errors, a non-JSON body and a missing "r" all land here. The listener
                // call is queued for later, so an exception thrown by the listener itself is not
                // caught here.
                mainThreadCallback(Runnable { listener(null, e) })
            }
        })
    }

    /**
     * Takes the same request steps as getConfig but uses the update-check URL and adds build and
     * bundle identifiers. It does not send CPCode.
     */
    fun getCheckUpdate(context: Context, versionSDK: String, versionBuild: String, time: String, sign: String, bundleId: String, clientIP: String, listener: (CheckUpdateModel?, Exception?) -> Unit) {
        submitSubTask(Runnable {
            try {
                val result = PostRequest(context, context.getString(R.string.URL_CHECK_UPDATE), "UTF-8")
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addField("AppKey", context.getString(R.string.APP_KEY))
                        .addField("VersionSDK", versionSDK)
                        .addField("VersionBuild", versionBuild)
                        .addField("Time", time)
                        .addField("Sign", sign)
                        .addField("BundleId", bundleId)
                        .addField("ClientIP", clientIP)
                        .addField("ClientOS", "android")
                        .execute()
                val checkUpdate = Gson().fromJson(JSONObject(result).getString("r"), CheckUpdateModel::class.java)
                mainThreadCallback(Runnable { listener(checkUpdate, null) })
            } catch (e: Exception) {
                mainThreadCallback(Runnable { listener(null, e) })
            }
        })
    }
}
