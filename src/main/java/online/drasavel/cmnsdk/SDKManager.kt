/*
 * Serves as the single entry point a host app uses for account, payment, update-check, push-topic
 * and tracking features. getAdjustConfig takes the Application: it reads the stored environment,
 * runs initSDK (security provider, Firebase, topic subscription, Module, session and IAP
 * tracking), then starts Adjust and registers lifecycle callbacks. getInstance(context) fills the
 * lateinit context, UserManager and AnalyticsAppManager that later calls read, and sets the flag
 * sdkInitialized checks. login, logout and payment store the caller's callback in internal fields
 * and open SDKActivity with an Action. checkUpdate posts a hashed request and routes the server's
 * isShow code to a popup or to callback methods.
 */
package online.drasavel.cmnsdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel
import com.google.android.gms.security.ProviderInstaller
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.mesglog.sdk.MesgLog
import com.modules.adm.IModule

import java.util.Date

import javax.net.ssl.SSLContext

import online.drasavel.cmnsdk.managers.CheckUpdateManager
import online.drasavel.cmnsdk.managers.IAPTrackManager
import online.drasavel.cmnsdk.managers.SessionDataCharge
import online.drasavel.cmnsdk.managers.SessionManager
import online.drasavel.cmnsdk.managers.UserManager
import online.drasavel.cmnsdk.models.CheckUpdateModel
import online.drasavel.cmnsdk.modules.main.views.SDKActivity
import online.drasavel.cmnsdk.utilities.Action
import online.drasavel.cmnsdk.utilities.AdjustUtils
import online.drasavel.cmnsdk.utilities.AnalyticsAppManager
import online.drasavel.cmnsdk.utilities.DateTimeUtils
import online.drasavel.cmnsdk.utilities.HashUtils
import online.drasavel.cmnsdk.utilities.PhoneUtils
import online.drasavel.cmnsdk.utilities.getLocalIpAddress
import online.drasavel.cmnsdk.utilities.common.AppMessage
import online.drasavel.cmnsdk.utilities.common.checkNull

object SDKManager {
    /**
     * Set only by getInstance, and never reset. While it is false, sdkInitialized throws. A second
     * getInstance just replaces the context and managers.
     */
    private var initialized: Boolean = false

    var isShowPopupSyncAccountSuccess = false
    var isShowPopupRefreshUserSuccess = false
    var isShowPopupPaymentSuccess = false
    var isShowPopupLoginSuccess = false
    var isShowPopupRegisterSuccess = false
    /**
     * When true, every successful logout path calls login with the same callback right away, which
     * reopens the login screen.
     */
    var isCallLoginWhenLogout = false
    /**
     * These are lateinit, so touching them before getInstance throws
     * UninitializedPropertyAccessException. debugLog and checkUpdate have no sdkInitialized check,
     * yet they still need getInstance to have run first.
     */
    private lateinit var userManager: UserManager
    private lateinit var context: Context

    /**
     * Internal, so other code in this module can read these callbacks. Each call to login, logout,
     * payment or checkUpdate overwrites the stored one, so only the latest caller's callback is
     * held.
     */
    internal var authCallback: AuthCallback? = null
    internal var paymentCallback: PaymentCallback? = null
    internal var checkUpdateCallback: CheckUpdateCallback? = null
    private lateinit var analyticsAppManager: AnalyticsAppManager

    /**
     * Despite the name it returns nothing. It stores the context, builds both managers and writes
     * false as the debug-log status on every call, so debugLog starts from off after each
     * initialization.
     */
    fun getInstance(context: Context) {
        initialized = true
        this.context = context
        userManager = UserManager(context)
        userManager.storeLogDebugStatus(false)

        analyticsAppManager = AnalyticsAppManager(context, PhoneUtils.getDeviceID(context))
    }

    /**
     * Takes its own context rather than the stored one, so it works even before getInstance.
     */
    fun addEventFirebaseSDK(context: Context, nameOfEvent: String, params: Bundle) {
        // FirebaseAnalytics
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)
        mFirebaseAnalytics.logEvent(nameOfEvent, params)
    }

    fun registerTopicFCM(topic: String) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic)
    }

    fun unRegisterTopicFCM(topic: String) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
    }

    /**
     * The tracking calls run before the initialization check, so they already need context and
     * analyticsAppManager to be set. With no logged-in user, the login screen opens instead and
     * packageId, orderId, serverId and otherData are not passed on by this call.
     */
    fun payment(packageId: String, orderId: String, serverId: String, otherData: String? = null, callback: PaymentCallback) {
        AdjustUtils.adjustTrackEvent(context.getString(R.string.ADJUST_EVENT_TOKEN_CLICK_PAYMENT))
        analyticsAppManager.setEventClickPayment()
        analyticsAppManager.setEventCallSDK()

        sdkInitialized()

        paymentCallback = callback

        if (!userManager.isLogged()) {
            SDKActivity.start(context, Action.LOGIN)
        } else {
            SDKActivity.start(context, Action.PAYMENT, packageId, orderId, serverId, otherData)
        }
    }

    /**
     * Toggles the stored debug flag. Turning it off subscribes to "All" and leaves "AndroidTest".
     * Turning it on adds "AndroidTest" without leaving "All", so the device is then subscribed to
     * both topics.
     */
    fun debugLog() {
        if (userManager.logDebugStatus) {
            registerTopicFCM("All")
            unRegisterTopicFCM("AndroidTest")
            userManager.storeLogDebugStatus(false)
            Toast.makeText(context, context.getString(R.string.close_function_log_debug), Toast.LENGTH_LONG).show()
        } else {
            registerTopicFCM("AndroidTest")
            userManager.storeLogDebugStatus(true)
            Toast.makeText(context, context.getString(R.string.open_function_log_debug), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The version code comes from the stored context's package, while the bundle id comes from the
     * activity. getPackageInfo throws NameNotFoundException for an unknown package. The int
     * versionCode is sent as text, e.g. 42 becomes "42".
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun checkUpdate(activity: Activity, isUpdateInSDK: Boolean = true, callback: CheckUpdateCallback) {
        analyticsAppManager.setEventCallCheckUpdate()
        analyticsAppManager.setEventCallSDK()

        checkUpdateCallback = callback

        val bundleId = activity.packageName
        val packageManager: PackageManager = context.packageManager

        callCheckUpdate(activity, packageManager.getPackageInfo(context.packageName, 0).versionCode.toString(), bundleId, isUpdateInSDK)
    }

    private fun callCheckUpdate(activity: Activity, versionBuild: String, bundleId: String, isUpdateInSDK: Boolean = true) {

        val type = "5"
        // The same timeStamp string goes both into the post and into the hash, together with
        // APP_KEY, type, version and the literal "android", so the two must stay in step.
        val timeStamp = DateTimeUtils.formatTimeToNumber(Date())

        // init post
        CheckUpdateManager.postCheckUpdate(context, checkNull(type), checkNull(versionBuild), timeStamp,
                HashUtils.getHashCodeGetCheckUpdate(context,
                        activity.getString(R.string.APP_KEY),
                        checkNull(type),
                        checkNull(versionBuild),
                        "android",
                        timeStamp), bundleId, getLocalIpAddress()) { result, throwable ->

            if (result != null) {
                // With isUpdateInSDK the SDK decides: isShow 0, or any value other than 1 and 2,
                // goes to onPlayGame, while 1 and 2 both show the same popup with buttons from the
                // result. Without it, the raw code and model go to onCheckUpdateSuccess for the
                // host to handle.
                if (isUpdateInSDK) {
                    when (result.isShow) {
                        0 -> {
                            // no update
                            checkUpdateCallback?.onPlayGame()
                        }
                        1 -> {
                            // force update
                            showPopupUpdate(activity, result)
                        }
                        2 -> {
                            // option update
                            showPopupUpdate(activity, result)
                        }
                        else -> checkUpdateCallback?.onPlayGame()
                    }
                } else {
                    checkUpdateCallback?.onCheckUpdateSuccess(result.isShow, result)
                }
            } else {
                // A null result, whatever the throwable holds, is treated like "no update", so a
                // failed check still lets the game continue.
                checkUpdateCallback?.onPlayGame()
            }

        }
    }

    /**
     * The buttons shown come from result.button. The listener maps the user's choice to onUpdate
     * or onPlayGame on checkUpdateCallback as it stands when the button is pressed.
     */
    private fun showPopupUpdate(activity: Activity, result: CheckUpdateModel) {

        AppMessage.ShowPopupCheckUpdate
                .Builder(activity)
                .setTitle(activity.getString(R.string.notification))
                .setMessage(checkNull(result.desc))
                .setListButtonAction(result.button)
                .setListener(object : AppMessage.EventPopup {
                    override fun onClick(isUpdate: Boolean) {
                        super.onClick(isUpdate)

                        if (isUpdate)
                            checkUpdateCallback?.onUpdate()
                        else
                            checkUpdateCallback?.onPlayGame()
                    }
                })
                .build()
    }

    /**
     * Unlike payment, the initialization check runs first here, so an uninitialized SDK throws
     * before any tracking is sent.
     */
    fun login(callback: AuthCallback) {
        sdkInitialized()

        authCallback = callback

        AdjustUtils.adjustTrackEvent(context.getString(R.string.ADJUST_EVENT_TOKEN_CLICK_LOGIN))
        analyticsAppManager.setEventClickLogin()
        analyticsAppManager.setEventCallSDK()

        SDKActivity.start(context, Action.LOGIN)
    }

    /**
     * Reports true to the callback before userManager.logout() runs, so code inside onLogoutResult
     * still sees the user as logged in. With nobody logged in, it reports false and only shows a
     * toast.
     */
    fun logout(callback: AuthCallback) {
        sdkInitialized()

        analyticsAppManager.setEventClickLogout()
        analyticsAppManager.setEventCallSDK()

        authCallback = callback

        if (!userManager.isLogged()) {
            callback.onLogoutResult(false)
            Toast.makeText(context, context.getString(R.string.you_are_not_login), Toast.LENGTH_SHORT).show()
        } else {
            callback.onLogoutResult(true)
            userManager.logout()
            Toast.makeText(context, context.getString(R.string.logout_success), Toast.LENGTH_SHORT).show()

            if (isCallLoginWhenLogout) {
                login(callback)
            }
        }
    }

    /**
     * Same flow as the two-argument logout, except that with isShowConfirm nothing happens until
     * the dialog is confirmed. Cancelling leaves the user logged in and never calls the callback.
     */
    fun logout(activity: Activity, isShowConfirm: Boolean, callback: AuthCallback) {
        sdkInitialized()

        analyticsAppManager.setEventClickLogout()
        analyticsAppManager.setEventCallSDK()

        authCallback = callback

        if (!userManager.isLogged()) {
            callback.onLogoutResult(false)
            Toast.makeText(context, context.getString(R.string.you_are_not_login), Toast.LENGTH_SHORT).show()
        } else {
            if (isShowConfirm) {
                AppMessage.ShowMessageConfirm.Builder(activity)
                        .setTitle(context.getString(R.string.notification))
                        .setMessage(context.getString(R.string.you_want_to_logout_your_account))
                        .setTextConfirm(context.getString(R.string.confirm))
                        .setTextCancel(context.getString(R.string.cancel))
                        .setListener(object : AppMessage.EventMessage {
                            override fun onClickCancel() {
                                super.onClickCancel()
                            }

                            override fun onClickConfirm() {
                                super.onClickConfirm()

                                callback.onLogoutResult(true)
                                userManager.logout()
                                Toast.makeText(context, context.getString(R.string.logout_success), Toast.LENGTH_SHORT).show()

                                if (isCallLoginWhenLogout) {
                                    login(callback)
                                }
                            }
                        })
                        .build()
            } else {
                callback.onLogoutResult(true)
                userManager.logout()
                Toast.makeText(context, context.getString(R.string.logout_success), Toast.LENGTH_SHORT).show()

                if (isCallLoginWhenLogout) {
                    login(callback)
                }
            }
        }
    }

    /**
     * getAdjustConfig registers this on the Application, so these methods run for every activity
     * of the host app, not only for SDK screens.
     */
    private class AdjustLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            Adjust.onResume()
        }

        override fun onActivityPaused(activity: Activity) {
            Adjust.onPause()
        }

        /**
         * Runs on each activity start, so the install log and action "0" are sent on every start,
         * not once per app run.
         */
        override fun onActivityStarted(activity: Activity) {

            MesgLog.sendLogInstall(activity, "")
            MesgLog.sendLogAction(activity, "0", "")
        }

        /**
         * Any activity's destruction tears down the shared Module, not only the last activity's.
         */
        override fun onActivityDestroyed(activity: Activity) {
            com.modules.adm.Module.shared().destroy()
            MesgLog.sendLogAction(activity, "1", "")
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }
    }

    /**
     * Forwards straight to MesgLog with the context passed in. ext defaults to an empty string.
     */
    fun sendLogClickBanner(
            context: Context,
            appId: String,
            currentActivity: String,
            currentAction: String,
            ext: String = "") {

        MesgLog.sendLogClickBanner(context, appId, currentActivity, currentAction, ext)
    }

    /**
     * Guards login, logout and payment. It throws a plain Exception, so an integrator who skips
     * getInstance gets a crash rather than a silent no-op.
     */
    private fun sdkInitialized() {
        if (!initialized) {
            throw Exception("Error developer: The SDK has not been initialized, make sure to call SDKManager.getInstance(context) first.")
        }
    }

    /**
     * Builds a fresh AnalyticsAppManager because getInstance may not have run yet. If updating the
     * security provider or building a TLSv1.2 context fails, the failure is only logged and setup
     * goes on.
     */
    private fun initSDK(application: Application) {
        // analytics
        AnalyticsAppManager(application, PhoneUtils.getDeviceID(application)).setEventInitSDK()

        try {
            ProviderInstaller.installIfNeeded(application)
            val sslContext = SSLContext.getInstance("TLSv1.2")
            sslContext.init(null, null, null)
            sslContext.createSSLEngine()
        } catch (e: Exception) {
            Log.e("SecurityException", "Google Play Services not available.")
        }

        // initializes Firebase SDK in project
        // google service
        FirebaseApp.initializeApp(application)

        // FirebaseApp is initialized just above; FirebaseMessaging.getInstance relies on that
        // default app existing.
        registerTopicFCM("All")

        // Module must be initialized before shared() is built and trackOpenApp is called.
        com.modules.adm.Module.initialized(application)

        com.modules.adm.Module.shared().build(object : IModule {
            override fun message(mes: String?) {

            }
        })

        com.modules.adm.Module.shared().trackOpenApp()


        // init session
        SessionManager.getInstance().init(application)
        SessionDataCharge.getInstance().init(application)

        // IAP tracking
        IAPTrackManager.postIAPTrack(application, getLocalIpAddress())

        /**
         * Clear config local when open app
         * */
        UserManager(application).clearConfig()
    }

    /**
     * Order matters here. The stored config is read before initSDK, whose last step clears the
     * local config. Example: environment "0" gives "sandbox", while "1" or no stored config gives
     * "production". Adjust.onCreate runs only after initSDK, and the lifecycle callbacks are
     * registered after it.
     */
    fun getAdjustConfig(application: Application) {

        val config = UserManager(application).getConfig()
        val env = if (config != null) {
            if (config.environment == "0") {
                "sandbox"
            } else {
                "production"
            }
        } else {
            "production"
        }

        initSDK(application)

        val adjustConfig = AdjustConfig(application.applicationContext, application.getString(R.string.ADJUST_APP_TOKEN), env)
        // VERBOSE is set whichever environment was chosen.
        adjustConfig.setLogLevel(LogLevel.VERBOSE)

        adjustConfig.setOnAttributionChangedListener { attribution ->
            // Log all attribution-related parameters
            Log.d("[SDK_LOG_ADJUST]", "Attribution callback called!")
            Log.d("[SDK_LOG_ADJUST]", "Attribution: $attribution")
        }

        adjustConfig.setOnEventTrackingSucceededListener { eventSuccessResponseData ->
            // Log success callback parameters
            ("[SDK_LOG_ADJUST]").let {
                Log.d(it, "Event success callback called!")
                Log.d(it, "Event success data: $eventSuccessResponseData")
            }
        }

        adjustConfig.setOnEventTrackingFailedListener { eventFailResponseData ->
            // Log failure callback parameters
            ("[SDK_LOG_ADJUST]").let {
                Log.d(it, "Event failure callback called!")
                Log.d(it, "Event failure data: $eventFailResponseData")
            }
        }

        adjustConfig.setOnSessionTrackingSucceededListener { sessionSuccessResponseData ->
            // Log success callback parameters
            ("[SDK_LOG_ADJUST]").let {
                Log.d(it, "Session success callback called!")
                Log.d(it, "Session success data: $sessionSuccessResponseData")
            }
        }

        adjustConfig.setOnSessionTrackingFailedListener { sessionFailureResponseData ->
            // Log failure callback parameters
            ("[SDK_LOG_ADJUST]").let {
                Log.d(it, "Session failure callback called!")
                Log.d(it, "Session failure data: $sessionFailureResponseData")
            }
        }

        // Copies the attribution's click label into the session's CP code, passing it through
        // checkNull so a null attribution or label is handled there.
        adjustConfig.setOnAttributionChangedListener { attribution -> // Store click label as CP code
            SessionManager.getInstance().sessionDataCPCode = checkNull(attribution?.clickLabel)
        }

        // Lets Adjust send tracked data while the app is in the background.
        adjustConfig.setSendInBackground(true)

        Adjust.onCreate(adjustConfig)
        application.registerActivityLifecycleCallbacks(AdjustLifecycleCallbacks())
        Adjust.setEnabled(true)
    }

    /**
     * Returns a fixed literal that is not read from build metadata, so it changes only when this
     * line is edited.
     */
    fun getVersionSDK(): String {
        return "VersionName: 1.1.5 & VersionCode: 5"
    }
}
