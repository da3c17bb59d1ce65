/*
 * Sends login, logout and registration form posts to a caller-supplied URL and hands each reply
 * back through a listener. Each public method builds a PostRequest inside a Runnable given to
 * submitSubTask. The request carries the APP_KEY string resource, the caller's fields, Time, Sign,
 * ClientIP and the session's CPCode, and the code then reads the "r" member of the JSON reply.
 * Login and registration methods turn that member into a User with Gson, and logout reads it as a
 * boolean. Every outcome goes to the listener through mainThreadCallback: on success the exception
 * argument is null, and on any exception the result argument is null.
 */
package online.drasavel.cmnsdk.interactors

import android.content.Context
import com.google.gson.Gson
import online.drasavel.cmnsdk.R
import online.drasavel.cmnsdk.managers.SessionManager
import online.drasavel.cmnsdk.models.User
import online.drasavel.cmnsdk.request.PostRequest
import org.json.JSONObject

/**
 * Holds no state of its own. Each call creates its own PostRequest and Gson instance, so
 * concurrent calls share only the SessionManager singleton and whatever BaseInteractor provides.
 */
class AuthInteracter : BaseInteractor() {

    /**
     * Posts UserName and Password with the common fields. Time and Sign are forwarded exactly as
     * given; nothing here computes or checks them, so they must already be what the endpoint
     * expects. The method returns at once, and the result arrives later through listener.
     */
    fun getLoginUser(context: Context, userName: String, password: String, linkAPI: String, time: String,
                     sign: String, clientIP: String,
                     listener: (user: User?, ex: Exception?) -> Unit) {
        // Everything happens inside the submitted Runnable, including reading the APP_KEY resource
        // and the CPCode. So CPCode is the session value when the task runs, not when getLoginUser
        // was called.
        submitSubTask(Runnable {
            try {
                val response = PostRequest(context, linkAPI, "UTF-8")
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addField("AppKey", context.getString(R.string.APP_KEY))
                        .addField("UserName", userName)
                        .addField("Password", password)
                        .addField("ClientIP", clientIP)
                        .addField("ClientOS", "android")
                        .addField("Time", time)
                        .addField("Sign", sign)
                        .addField("CPCode", SessionManager.getInstance().sessionDataCPCode)
                        .execute()
                // The reply must be a JSON object whose "r" member holds User JSON. If the body is
                // not JSON or "r" is missing, org.json throws JSONException, which lands in the
                // catch below together with any Gson parse error.
                val user = Gson().fromJson<User>(JSONObject(response).getString("r"), User::class.java)
                mainThreadCallback(Runnable {
                    listener(user, null)
                })
            } catch (e: Exception) {
                mainThreadCallback(Runnable {
                    listener(null, e)
                })
            }
        })
    }

    /**
     * Same flow and reply handling as getLoginUser, but identifies the account by DeviceID instead
     * of a user name and password.
     */
    fun getLoginQuickDevice(context: Context, deviceID: String, linkAPI: String, time: String,
                     sign: String, clientIP: String,
                     listener: (user: User?, ex: Exception?) -> Unit) {
        submitSubTask(Runnable {
            try {
                // Only the identifying field differs from getLoginUser; ClientIP is added after
                // Sign here.
                val response = PostRequest(context, linkAPI, "UTF-8")
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addField("AppKey", context.getString(R.string.APP_KEY))
                        .addField("DeviceID", deviceID)
                        .addField("ClientOS", "android")
                        .addField("Time", time)
                        .addField("Sign", sign)
                        .addField("ClientIP", clientIP)
                        .addField("CPCode", SessionManager.getInstance().sessionDataCPCode)
                        .execute()
                val user = Gson().fromJson<User>(JSONObject(response).getString("r"), User::class.java)
                mainThreadCallback(Runnable {
                    listener(user, null)
                })
            } catch (e: Exception) {
                mainThreadCallback(Runnable {
                    listener(null, e)
                })
            }
        })
    }


    /**
     * Sends the Facebook ID and access token the caller already holds. Nothing here validates
     * either value before it is posted.
     */
    fun getLoginFacebook(context: Context, facebookID: String, facebookAccessToken: String, linkAPI: String, time: String,
                            sign: String, clientIP: String,
                            listener: (user: User?, ex: Exception?) -> Unit) {
        submitSubTask(Runnable {
            try {
                val response = PostRequest(context, linkAPI, "UTF-8")
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addField("AppKey", context.getString(R.string.APP_KEY))
                        .addField("FacebookID", facebookID)
                        .addField("FacebookAccessToken", facebookAccessToken)
                        .addField("ClientOS", "android")
                        .addField("Time", time)
                        .addField("Sign", sign)
                        .addField("ClientIP", clientIP)
                        .addField("CPCode", SessionManager.getInstance().sessionDataCPCode)
                        .execute()
                // Parsed exactly as in the other login calls, so a reply without "r" ends in
                // listener(null, e).
                val user = Gson().fromJson<User>(JSONObject(response).getString("r"), User::class.java)
                mainThreadCallback(Runnable {
                    listener(user, null)
                })
            } catch (e: Exception) {
                mainThreadCallback(Runnable {
                    listener(null, e)
                })
            }
        })
    }


    /**
     * Google counterpart of getLoginFacebook, sending GoogleID and GoogleTokenID with the same
     * common fields and the same User parsing.
     */
    fun getLoginGoogle(context: Context, googleID: String, googleTokenID: String, linkAPI: String, time: String,
                         sign: String, clientIP: String,
                         listener: (user: User?, ex: Exception?) -> Unit) {
        submitSubTask(Runnable {
            try {
                val response = PostRequest(context, linkAPI, "UTF-8")
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addField("AppKey", context.getString(R.string.APP_KEY))
                        .addField("GoogleID", googleID)
                        .addField("GoogleTokenID", googleTokenID)
                        .addField("ClientOS", "android")
                        .addField("Time", time)
                        .addField("Sign", sign)
                        .addField("ClientIP", clientIP)
                        .addField("CPCode", SessionManager.getInstance().sessionDataCPCode)
                        .execute()
                val user = Gson().fromJson<User>(JSONObject(response).getString("r"), User::class.java)
                mainThreadCallback(Runnable {
                    listener(user, null)
                })
            } catch (e: Exception) {
                mainThreadCallback(Runnable {
                    listener(null, e)
                })
            }
        })
    }


    /**
     * Unlike the login calls, this sends no ClientOS field and expects "r" to be a boolean rather
     * than User JSON.
     */
    fun getLogoutByAccessToken(context: Context, accessToken: String, linkAPI: String, time: String,
                       sign: String, clientIP: String,
                       listener: (result: Boolean?, ex: Exception?) -> Unit) {
        submitSubTask(Runnable {
            try {
                val response = PostRequest(context, linkAPI, "UTF-8")
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addField("AppKey", context.getString(R.string.APP_KEY))
                        .addField("AccessToken", accessToken)
                        .addField("Time", time)
                        .addField("Sign", sign)
                        .addField("ClientIP", clientIP)
                        .addField("CPCode", SessionManager.getInstance().sessionDataCPCode)
                        .execute()
                // org.json's getBoolean accepts a JSON boolean or the strings "true"/"false"
                // ignoring case. Any other value, or a missing "r", throws JSONException, and the
                // listener gets (null, e). So a non-null result means the reply really contained
                // true or false.
                val result = JSONObject(response).getBoolean("r")
                mainThreadCallback(Runnable {
                    listener(result, null)
                })
            } catch (e: Exception) {
                mainThreadCallback(Runnable {
                    listener(null, e)
                })
            }
        })
    }


    /**
     * Creates an account from the given profile fields and returns the User parsed from "r", the
     * same way the login calls do.
     */
    fun getRegister(context: Context, userName: String, password: String, primaryMobile: String,
                    email: String, displayName: String, gender: Int, linkAPI: String, time: String,
                       sign: String, clientIP: String,
                       listener: (user: User?, ex: Exception?) -> Unit) {
        submitSubTask(Runnable {
            try {
                // Gender is the only non-string input and is sent as its decimal text, so 1
                // becomes "1". Every other value is added unchanged, and no field is checked for
                // emptiness before sending.
                val response = PostRequest(context, linkAPI, "UTF-8")
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addField("AppKey", context.getString(R.string.APP_KEY))
                        .addField("UserName", userName)
                        .addField("Password", password)
                        .addField("PrimaryMobile", primaryMobile)
                        .addField("Email", email)
                        .addField("DisplayName", displayName)
                        .addField("Gender", gender.toString())
                        .addField("ClientIP", clientIP)
                        .addField("ClientOS", "android")
                        .addField("Time", time)
                        .addField("Sign", sign)
                        .addField("CPCode", SessionManager.getInstance().sessionDataCPCode)
                        .execute()
                // A successful registration reply is read the same way as a login reply, so the
                // listener receives the account as a User.
                val user = Gson().fromJson<User>(JSONObject(response).getString("r"), User::class.java)
                mainThreadCallback(Runnable {
                    listener(user, null)
                })
            } catch (e: Exception) {
                mainThreadCallback(Runnable {
                    listener(null, e)
                })
            }
        })
    }
}
