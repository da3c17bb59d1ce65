/*
 * Stores the signed-in user, app config, login flags and credentials in a private
 * SharedPreferences file, serializing objects with Gson. Each write uses apply, so it is queued to
 * disk asynchronously while later reads in the same process already see the new value. The user
 * key holds two shapes: login writes only a JSON map with an AccessToken, and storeUser later
 * replaces it with the full User JSON. logout clears that key and the Facebook login session,
 * leaving config, device ID and saved credentials untouched.
 */
package online.drasavel.cmnsdk.managers

import android.content.Context
import android.content.SharedPreferences

import com.facebook.login.LoginManager
import com.google.gson.Gson

import online.drasavel.cmnsdk.models.Config
import online.drasavel.cmnsdk.models.User
import online.drasavel.cmnsdk.modules.auth.views.fragments.LoginFragment
import online.drasavel.cmnsdk.utilities.common.checkNull

class UserManager(context: Context) {
    private val sharedPreferences: SharedPreferences
    private val gson: Gson

    fun isLogged(): Boolean {
            // Any exception while reading or parsing, such as malformed JSON, is swallowed and
            // reported as not logged in; a missing key gives a null string, which Gson turns into
            // a null user.
            try {
                val userJson = sharedPreferences.getString(KEY_SHARED_PREFERENCES_USER, null)
                val user = gson.fromJson(userJson, User::class.java)
                return user != null
            } catch (e: Exception) {
            }

            return false
        }


    fun logout() {
        LoginManager.getInstance().logOut()
        // Putting null removes the key, so getUser then returns null and isLogged returns false.
        sharedPreferences.edit().putString(KEY_SHARED_PREFERENCES_USER, null).apply()
    }

    /**
     * Keeps the session of a login until the user is fetched by its token; a play-now login is
     * marked as such.
     */
    fun login(type: Int, accessToken: String) {
        // The play-now flag is set only when type equals the quick-device login type and is reset
        // to false for any other type, in the same apply as the token.
        sharedPreferences.edit()
            .putString(KEY_SHARED_PREFERENCES_USER, gson.toJson(mapOf("AccessToken" to accessToken)))
            .putBoolean(KEY_SHARED_PREFERENCES_LOGIN_PLAY_NOW, type == LoginFragment.API_TYPE_QUICK_DEVICE)
            .apply()
    }

    fun storePlayerAccount(user: User) {
        sharedPreferences.edit().putString(KEY_PLAYER_ACCOUNT, gson.toJson(user)).apply()
    }

    fun storeAusPassword(password: String) {
        sharedPreferences.edit().putString(KEY_AUS_PASSWORD, password).apply()
    }

    fun storeUserNameLogin(userName: String, password: String, displayName: String) {
        sharedPreferences.edit().putString(KEY_USERNAME_LOGIN, userName).putString(KEY_PASSWORD_LOGIN, password)
            .putString(KEY_DISPLAY_NAME_LOGIN, displayName).apply()
    }

    fun storeDeviceID(deviceID: String) {
        sharedPreferences.edit().putString(KEY_DEVICE_ID, deviceID).apply()
    }

    /**
     * Clearing writes an empty string rather than removing the key.
     */
    fun clearDeviceID() = storeDeviceID("")

    fun storeCreateAccountByFacebookID(facebookID: String) {
        sharedPreferences.edit().putString(KEY_CREATE_ACCOUNT_BY_FACEBOOK_ID, facebookID).apply()
    }

    fun storeCreateAccountByGoogleID(googleID: String) {
        sharedPreferences.edit().putString(KEY_CREATE_ACCOUNT_BY_GOOGLE_ID, googleID).apply()
    }

    fun storeUser(user: User) {
        sharedPreferences.edit().putString(KEY_SHARED_PREFERENCES_USER, gson.toJson(user)).apply()
    }

    /**
     * Returns null when no user has been stored; malformed JSON makes Gson throw here, while
     * isLogged catches the same failure.
     */
    fun getUser(): User? = gson.fromJson(
            sharedPreferences.getString(KEY_SHARED_PREFERENCES_USER, null),
            User::class.java
        )

    /**
     * Defaults to true, so a sync is reported as needed until storeNeedSyncAccountStatus has
     * written a value.
     */
    val needSyncAccountStatus: Boolean
        get() = sharedPreferences.getBoolean(KEY_SHARED_PREFERENCES_NEED_SYNC_ACCOUNT_STATUS, true)

    fun storeNeedSyncAccountStatus(isPlayNow: Boolean) {
        sharedPreferences.edit().putBoolean(KEY_SHARED_PREFERENCES_NEED_SYNC_ACCOUNT_STATUS, isPlayNow).apply()
    }

    fun getUserNameLoginLast(): String {
        return checkNull(sharedPreferences.getString(KEY_USERNAME_LOGIN_LAST, ""))
    }

    fun storeUserNameLoginLast(userName: String) {
        sharedPreferences.edit().putString(KEY_USERNAME_LOGIN_LAST, userName).apply()
    }

    fun storeConfig(config: Config) {
        sharedPreferences.edit().putString(KEY_SHARED_PREFERENCES_CONFIG, gson.toJson(config)).apply()
    }

    fun getConfig(): Config? {
        return gson.fromJson(sharedPreferences.getString(KEY_SHARED_PREFERENCES_CONFIG, null), Config::class.java)
    }

    fun clearConfig() {
        sharedPreferences.edit().putString(KEY_SHARED_PREFERENCES_CONFIG, null).apply()
    }

    val logDebugStatus: Boolean
        get() = sharedPreferences.getBoolean(KEY_SHARED_PREFERENCES_LOG_DEBUG, false)
    
    fun storeLogDebugStatus(isLog: Boolean) {
        sharedPreferences.edit().putBoolean(KEY_SHARED_PREFERENCES_LOG_DEBUG, isLog).apply()
    }
    
    /**
     * Returns 0 when nothing has been stored; clearCountFailLogin resets the count to that same
     * value.
     */
    fun getLoginFailStatus(): Int {
        return sharedPreferences.getInt(KEY_SHARED_PREFERENCES_LOGIN_FAIL, 0)
    }

    fun storeLoginFailStatus(status: Int) {
        sharedPreferences.edit().putInt(KEY_SHARED_PREFERENCES_LOGIN_FAIL, status).apply()
    }

    fun clearCountFailLogin() = storeLoginFailStatus(0)

    fun getLoginPlayNowStatus(): Boolean {
        return sharedPreferences.getBoolean(KEY_SHARED_PREFERENCES_LOGIN_PLAY_NOW, false)
    }

    fun storeLoginPlayNowStatus(isLogin: Boolean) {
        sharedPreferences.edit().putBoolean(KEY_SHARED_PREFERENCES_LOGIN_PLAY_NOW, isLogin).apply()
    }

    companion object {
        /**
         * Name of the preference file; the other constants are keys inside it, and renaming any of
         * them leaves data already saved under the old name unread.
         */
        private const val KEY_SHARED_PREFERENCES_SDK = "user-manager-sdk"
        private const val KEY_SHARED_PREFERENCES_USER = "user-sdk"
        private const val KEY_USERNAME_LOGIN_LAST = "user-login_last"
        private const val KEY_SHARED_PREFERENCES_CONFIG = "config-sdk"
        private const val KEY_SHARED_PREFERENCES_LOG_DEBUG = "log-debug"
        private const val KEY_SHARED_PREFERENCES_LOGIN_FAIL = "login-fail"
        private const val KEY_SHARED_PREFERENCES_LOGIN_PLAY_NOW = "login-play-now"
        private const val KEY_SHARED_PREFERENCES_NEED_SYNC_ACCOUNT_STATUS = "need-sync-account-status"
        private const val KEY_PLAYER_ACCOUNT = "player-account"
        private const val KEY_AUS_PASSWORD = "aus-password"
        private const val KEY_USERNAME_LOGIN = "user-login"
        private const val KEY_PASSWORD_LOGIN = "password-login"
        private const val KEY_DISPLAY_NAME_LOGIN = "display-name-login"
        private const val KEY_DEVICE_ID = "device-id"
        private const val KEY_CREATE_ACCOUNT_BY_FACEBOOK_ID = "create-account-by-facebook-id"
        private const val KEY_CREATE_ACCOUNT_BY_GOOGLE_ID = "create-account-by-google-id"
    }

    init {
        // Private mode restricts the file to the calling app, or apps sharing its user ID.
        sharedPreferences = context.getSharedPreferences(KEY_SHARED_PREFERENCES_SDK, Context.MODE_PRIVATE)
        gson = Gson()
    }
}
