/*
 * Logs named Firebase Analytics events for the SDK's screens and clicks, and for login, register,
 * sync and payment results. Every event builds a fresh Bundle from getParams holding the device
 * id, OS, timestamp, SDK level, model and device name. Some events add message, user_id or payment
 * on top of that. Because deviceId is a var that is read on each call, changing it affects only
 * events logged afterwards.
 */
package online.drasavel.cmnsdk.utilities

import android.content.Context
import android.os.Build
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import online.drasavel.cmnsdk.utilities.common.checkNull
import online.drasavel.cmnsdk.utilities.common.getTimeStamp

@SuppressWarnings("Unused")
internal class AnalyticsAppManager(context: Context, var deviceId: String) {

    /**
     * One FirebaseAnalytics instance is fetched from the context at construction and reused by
     * every event method.
     */
    private val firebaseAnalytics: FirebaseAnalytics =
        FirebaseAnalytics.getInstance(context)

    fun setEventInitSDK() {
        firebaseAnalytics.logEvent("counter_init_sdk", getParams())
    }

    fun setEventCallSDK() {
        firebaseAnalytics.logEvent("counter_call_sdk", getParams())
    }

    fun setEventCallCheckUpdate() {
        firebaseAnalytics.logEvent("counter_call_check_update", getParams())
    }

    fun setEventShowLogin() {
        firebaseAnalytics.logEvent("counter_show_login", getParams())
    }

    fun setEventShowRegister() {
        firebaseAnalytics.logEvent("counter_show_register", getParams())
    }

    fun setEventShowSync() {
        firebaseAnalytics.logEvent("counter_show_sync", getParams())
    }

    fun setEventShowForgetPass() {
        firebaseAnalytics.logEvent("counter_show_forget_pass", getParams())
    }

    fun setEventClickRegister() {
        firebaseAnalytics.logEvent("event_click_register", getParams())
    }

    fun setEventClickForgetPass() {
        firebaseAnalytics.logEvent("event_click_forget_pass", getParams())
    }

    fun setEventClickPlayNow() {
        firebaseAnalytics.logEvent("event_click_play_now", getParams())
    }

    fun setEventClickLogout() {
        firebaseAnalytics.logEvent("event_click_logout", getParams())
    }

    fun setEventClickLogin() {
        firebaseAnalytics.logEvent("event_click_login", getParams())
    }

    fun setEventClickPayment() {
        firebaseAnalytics.logEvent("event_click_payment", getParams())
    }

    /**
     * These four share logMessageEvent and differ from the plain events only by the extra message
     * string.
     */
    fun setEventLoginFailed(message: String) = logMessageEvent("event_login_failed", message)

    fun facebookLoginEvent(message: String) = logMessageEvent("event_login_facebook", message)

    fun googleLoginEvent(message: String) = logMessageEvent("event_login_google", message)

    fun quickDeviceLoginEvent(message: String) = logMessageEvent("event_login_quick_device", message)

    private fun logMessageEvent(name: String, message: String) {
        firebaseAnalytics.logEvent(name, getParams().apply {
            putString("message", message)
        })
    }

    fun setEventLoginSuccess() {
        firebaseAnalytics.logEvent("event_login_success", getParams())
    }

    /**
     * user_id here is the caller's value, separate from the device_id that getParams always adds.
     */
    fun setEventPaymentSuccess(userId: String) {
        firebaseAnalytics.logEvent("event_payment_success", getParams().apply {
            putString("user_id", userId)
        })
    }

    fun setEventPaymentFailed(userId: String, message: String) {
        firebaseAnalytics.logEvent("event_payment_failed", getParams().apply {
            putString("user_id", userId)
            putString("message", message)
        })
    }

    fun setEventRegisterFailed(message: String) {
        firebaseAnalytics.logEvent("event_register_failed", getParams().apply {
            putString("message", message)
        })
    }

    fun setEventRegisterSuccess() {
        firebaseAnalytics.logEvent("event_register_success", getParams())
    }

    fun setEventSyncAccountFailed(message: String) {
        firebaseAnalytics.logEvent("event_sync_account_failed", getParams().apply {
            putString("message", message)
        })
    }

    fun setEventSyncAccountSuccess() {
        firebaseAnalytics.logEvent("event_sync_account_success", getParams())
    }

    /**
     * The amount is stored as a double under payment alongside user_id; the event name does not
     * vary with the amount.
     */
    fun setEventTotalPayment(totalPayment: Double, userId: String) {
        firebaseAnalytics.logEvent("event_total_payment", getParams().apply {
            putDouble("payment", totalPayment)
            putString("user_id", userId)
        })
    }

    /**
     * A new Bundle per call keeps one event's apply additions out of the next. An empty
     * Build.MODEL is reported as Unknown, and the same fallback covers an empty device name.
     */
    private fun getParams(): Bundle {
        return Bundle().apply {
            putString("device_id", deviceId)
            putString("device_os", "Android")
            putString("timestamp", getTimeStamp())
            // SDK_INT is sent as text; for example, 33 becomes "33".
            putString("device_version_code", "${Build.VERSION.SDK_INT}")
            putString(
                "device_model",
                if (checkNull(Build.MODEL).isEmpty()) "Unknown" else checkNull(Build.MODEL)
            )
            putString(
                "device_name",
                if (checkNull(getDeviceName()).isNotEmpty()) checkNull(getDeviceName()) else "Unknown"
            )
        }
    }

    /**
     * Avoids repeating the maker: with manufacturer Acme and model Acme X1 it returns Acme X1, and
     * model X1 also gives Acme X1. The prefix test is case-sensitive, so model acme X1 becomes
     * Acme acme X1.
     */
    private fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        return if (model.startsWith(manufacturer)) {
            model
        } else {
            "$manufacturer $model"
        }
    }
}
