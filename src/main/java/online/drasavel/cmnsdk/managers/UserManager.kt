package online.drasavel.cmnsdk.managers

import android.content.Context
import android.content.SharedPreferences

import com.facebook.login.LoginManager
import com.google.gson.Gson

import online.drasavel.cmnsdk.models.Config
import online.drasavel.cmnsdk.models.User
import online.drasavel.cmnsdk.utilities.common.checkNull

class UserManager(context: Context) {
    private val sharedPreferences: SharedPreferences
    private val gson: Gson

    /**
     * Any failure while parsing the stored user, such as malformed JSON, counts as not logged in.
     * An absent key parses to null, which also means false.
     */
    val isLogged: Boolean
        get() {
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
        // Ends the Facebook login session too. A null value removes the stored user. apply()
        // updates memory at once and writes to disk in the background.
        sharedPreferences.edit().putString(KEY_SHARED_PREFERENCES_USER, null).apply()
    }

    fun storeUser(user: User) {
        sharedPreferences.edit().putString(KEY_SHARED_PREFERENCES_USER, gson.toJson(user)).apply()
    }

    val user: User?
        get() = gson.fromJson(
            sharedPreferences.getString(KEY_SHARED_PREFERENCES_USER, null),
            User::class.java
        )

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
    
    fun getLoginFailStatus(): Int {
        // Reads 0 until a value has been stored.
        return sharedPreferences.getInt(KEY_SHARED_PREFERENCES_LOGIN_FAIL, 0)
    }

    fun storeLoginFailStatus(status: Int) {
        sharedPreferences.edit().putInt(KEY_SHARED_PREFERENCES_LOGIN_FAIL, status).apply()
    }

    fun getLoginPlayNowStatus(): Boolean {
        return sharedPreferences.getBoolean(KEY_SHARED_PREFERENCES_LOGIN_PLAY_NOW, false)
    }

    fun storeLoginPlayNowStatus(isLogin: Boolean) {
        sharedPreferences.edit().putBoolean(KEY_SHARED_PREFERENCES_LOGIN_PLAY_NOW, isLogin).apply()
    }

    companion object {
        /**
         * Name of the preferences file. Renaming it or any key below leaves earlier saved values
         * unread.
         */
        private const val KEY_SHARED_PREFERENCES_SDK = "user-manager-sdk"
        private const val KEY_SHARED_PREFERENCES_USER = "user-sdk"
        private const val KEY_USERNAME_LOGIN_LAST = "user-login_last"
        private const val KEY_SHARED_PREFERENCES_CONFIG = "config-sdk"
        private const val KEY_SHARED_PREFERENCES_LOG_DEBUG = "log-debug"
        private const val KEY_SHARED_PREFERENCES_LOGIN_FAIL = "login-fail"
        private const val KEY_SHARED_PREFERENCES_LOGIN_PLAY_NOW = "login-play-now"
        private const val KEY_SHARED_PREFERENCES_NEED_SYNC_ACCOUNT_STATUS = "need-sync-account-status"
    }

    init {
        // The context is used only here and is not kept by the instance.
        sharedPreferences = context.getSharedPreferences(KEY_SHARED_PREFERENCES_SDK, Context.MODE_PRIVATE)
        gson = Gson()
    }
}
