/*
 * Runs the login screen of the auth flow: password login, Facebook and Google sign-in, and one-tap
 * device login ("play now"). Every path goes through a server config. init fetches it first, and
 * each login method that finds config still null calls getConfig with a TYPE_GET_CONFIG_* tag, so
 * the same login runs again once the config arrives. A successful login stores the access token in
 * UserManager, then refreshUser loads the user profile and reports completion to authListener. The
 * four login buttons are disabled while a request is in flight and re-enabled on every failure
 * path. The dateTime stamp taken in init signs every request made by this instance.
 */
package online.drasavel.cmnsdk.modules.auth.views.fragments

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.rxkotlin.Observables

import java.util.Date

import kotlinx.android.synthetic.main.fragment_login.view.*

import online.drasavel.cmnsdk.R
import online.drasavel.cmnsdk.SDKManager
import online.drasavel.cmnsdk.base.BaseFragment
import online.drasavel.cmnsdk.managers.UserManager
import online.drasavel.cmnsdk.models.Config
import online.drasavel.cmnsdk.models.eventbus.EventBusModel
import online.drasavel.cmnsdk.modules.auth.listeners.AuthListener
import online.drasavel.cmnsdk.modules.auth.presenters.LoginPresenter
import online.drasavel.cmnsdk.modules.auth.views.dialogs.AuthDialogFragment
import online.drasavel.cmnsdk.utilities.AnalyticsAppManager
import online.drasavel.cmnsdk.utilities.DateTimeUtils
import online.drasavel.cmnsdk.utilities.HashUtils
import online.drasavel.cmnsdk.utilities.PhoneUtils
import online.drasavel.cmnsdk.utilities.common.checkNull
import online.drasavel.cmnsdk.utilities.getLocalIpAddress
import online.drasavel.cmnsdk.utilities.getValue
import online.drasavel.cmnsdk.utilities.handleHideShowPassword

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Fragment driven by LoginPresenter. Every network call goes through presenter callbacks that
 * deliver a response or an error, and the result is reported upward through authListener when that
 * listener is set.
 */
class LoginFragment : BaseFragment<LoginPresenter>() {

    /**
     * Set from the device ID each time quick-device login starts, and stored in UserManager when
     * that login succeeds.
     */
    private lateinit var deviceID: String
    /**
     * True when the stored login-fail count is above 5: a count of 5 gives false, 6 gives true. It
     * is read once in init, and resetCaptcha and the login click handler use it to decide whether
     * the captcha must be shown and checked.
     */
    private var isNeedInputCaptcha: Boolean = false
    /**
     * Stays null unless the parent fragment is an AuthDialogFragment (see onAttach). In that case
     * every authListener?. call in this class does nothing.
     */
    private var authListener: AuthListener? = null
    /**
     * Timestamp taken once in init. It is sent with every request and is an input to each
     * request's hash.
     */
    private lateinit var dateTime: String
    /**
     * Receives the Facebook login result from onActivityResult and passes it to the callback
     * registered in getLoginFB.
     */
    private lateinit var callbackManagerLoginFB: CallbackManager
    /**
     * Set in the Facebook onSuccess callback. Its user ID and token feed loginSDKFacebook.
     */
    private var loginFaceBookResult: LoginResult? = null
    private lateinit var mGoogleSignInClient: GoogleSignInClient
    /**
     * Set by handleSignInResult. Its id and idToken feed getLoginSDKGoogle.
     */
    private var googleSignInAccount: GoogleSignInAccount? = null

    /**
     * Null until the first successful getConfig. Each login method treats null as a signal to
     * fetch the config first.
     */
    private var config: Config? = null
    private lateinit var userManager: UserManager
    private lateinit var gso: GoogleSignInOptions
    private var analyticsAppManager: AnalyticsAppManager? = null

    companion object {
        /**
         * These tags tell getConfig which action to run after the config loads: refresh the user,
         * or retry the login that found no config.
         */
        const val TYPE_GET_CONFIG_INIT = "type-get-config-init"
        const val TYPE_GET_CONFIG_LOGIN_SDK = "type-get-config-login-sdk"
        const val TYPE_GET_CONFIG_LOGIN_FACEBOOK = "type-get-config-login-facebook"
        const val TYPE_GET_CONFIG_LOGIN_GOOGLE = "type-get-config-login-google"
        const val TYPE_GET_CONFIG_PLAY_NOW = "type-get-config-login-play-now"
        /**
         * Request code for the Google sign-in intent, matched in onActivityResult.
         */
        const val RC_SIGN_IN = 1997
        /**
         * Compared with the user's idLogin in refreshUser to decide whether the player account is
         * stored.
         */
        const val LOGIN_SDK = 1
        /**
         * The API_TYPE_* values are passed to userManager.login to record which method produced
         * the access token.
         */
        const val API_TYPE_SDK = 1
        const val API_TYPE_FB = 2
        const val API_TYPE_GG = 3
        const val API_TYPE_QUICK_DEVICE = 4
        fun newInstance(): LoginFragment {
            return LoginFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_login
    }

    override fun providePresenter(): LoginPresenter {
        return LoginPresenter()
    }

    /**
     * Order matters here. dateTime must be set before getConfig uses it. userManager must exist
     * before the config callback and the username prefill use it. The Google client requires an
     * attached activity because of the !! on it.
     */
    override fun init() {
        dateTime = DateTimeUtils.formatTimeToNumber(Date())
        gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(context?.getString(R.string.GOOGLE_API_KEY)).requestEmail().build()
        mGoogleSignInClient = activity?.let { GoogleSignIn.getClient(it, gso) }!!
        callbackManagerLoginFB = CallbackManager.Factory.create()

        context?.let {
            userManager = UserManager(it)
            val deviceId = PhoneUtils.getDeviceID(it)
            analyticsAppManager = AnalyticsAppManager(it, deviceId)
            // Shows the captcha once the stored failure count exceeds 5. getLoginSDK increments
            // that count and clears it on success.
            isNeedInputCaptcha = userManager.getLoginFailStatus() > 5
        }
        analyticsAppManager?.setEventShowLogin()
        // Loads the config with the INIT tag. When the config arrives, refreshUser runs, which
        // resumes a stored logged-in session.
        getConfig(TYPE_GET_CONFIG_INIT)
        setEvent()
        // Must run after isNeedInputCaptcha is computed, so the captcha view's visibility matches
        // the stored failure count.
        resetCaptcha()
        SDKManager.registerTopicFCM("All")

        // Prefills the username with the last name stored after a password login, a social or
        // device login, or a registration.
        view?.et_userName?.setText(userManager.getUserNameLoginLast())
        handleHideShowPassword(view!!.el_password, view!!.et_password)


    }

    /**
     * Wires every button on the screen. Each network path checks connectivity first, disables the
     * action buttons, and then starts its login.
     */
    private fun setEvent() {
        view?.btn_register?.setOnClickListener {
            analyticsAppManager?.setEventClickRegister()
            EventBus.getDefault().post(EventBusModel(EventBusModel.EVENT_CLICK_REGISTER))
        }
        view?.btn_login?.setOnClickListener {
            context?.let {
                // Checks run in this order: form validation, then network, then captcha (only when
                // required). The captcha check is skipped entirely when isNeedInputCaptcha is
                // false, because && short-circuits.
                if (validate()) {
                    if (PhoneUtils.isNetworkConnected(it)) {
                        var isCanLogin = true
                        if (isNeedInputCaptcha && !view?.capcharView?.checkCapchar()!!) {
                            showToast(getString(R.string.capcha_fail))
                            // A wrong captcha generates a new code, so the user must enter a fresh
                            // one before trying again.
                            view?.capcharView?.generateCode()
                            isCanLogin = false
                        }
                        if (isCanLogin) {
                            setEnableButtonAction(false)
                            // Runs with the config already loaded. If config is still null,
                            // getLoginSDK fetches it first and then logs in.
                            getLoginSDK()
                        }

                    } else {
                        showToast(getString(R.string.not_connect_internet))
                    }
                }
            }
        }

        view?.tv_forgotPassword?.setOnClickListener {
            analyticsAppManager?.setEventClickForgetPass()
            authListener?.onForgotPasswordClick()
        }
        view?.btn_playNow?.setOnClickListener {
            analyticsAppManager?.setEventClickPlayNow()
            context?.let {
                if (PhoneUtils.isNetworkConnected(it)) {
                    setEnableButtonAction(false)
                    getLoginQuickDevice()
                } else {
                    showToast(getString(R.string.not_connect_internet))
                }
            }
        }
        view?.btn_loginFacebook?.setOnClickListener {
            context?.let {
                if (PhoneUtils.isNetworkConnected(it)) {
                    setEnableButtonAction(false)
                    // Registers the result callback before the Facebook login starts. The result
                    // returns through onActivityResult, then callbackManagerLoginFB, then
                    // onSuccess, then loginSDKFacebook.
                    getLoginFB()
                    LoginManager.getInstance().logInWithReadPermissions(this, listOf("public_profile"))
                } else {
                    showToast(getString(R.string.not_connect_internet))
                }
            }
        }
        view?.btn_loginGoogle?.setOnClickListener {
            context?.let {
                if (PhoneUtils.isNetworkConnected(it)) {
                    setEnableButtonAction(false)
                    val signInIntent = mGoogleSignInClient.signInIntent
                    // The result comes back to onActivityResult under RC_SIGN_IN and is then
                    // handled by handleSignInResult.
                    startActivityForResult(signInIntent,
                        RC_SIGN_IN
                    )
                } else {
                    showToast(getString(R.string.not_connect_internet))
                }
            }
        }

        // Long-pressing both debug buttons toggles the debug log mode
        val observableDebugL = Observable.create(ObservableOnSubscribe<Boolean> { emitter ->
            view?.bt_LogDebugL?.setOnLongClickListener {
                // This emitter is bound when zip subscribes, so the listener is installed only at
                // that point. The Observable never completes.
                emitter.onNext(true)
                true
            }
        })

        val observableDebugR: Observable<Boolean> = Observable.create(ObservableOnSubscribe { emitter ->
            view?.bt_LogDebugR?.setOnLongClickListener {
                emitter.onNext(true)
                true
            }
        })

        // zip pairs the nth long-press of the left button with the nth long-press of the right
        // button. An extra press on one side waits for its partner, so one toggle fires for each
        // matched pair.
        Observables.zip(observableDebugL, observableDebugR) { left, right -> left && right }
            .filter { it }.subscribe({

            // When the flag is on, this turns it off: the FCM subscription goes back to "All"
            // only, and "AndroidTest" is dropped. Otherwise the "AndroidTest" topic is added. Both
            // branches show the SDK version after the status toast.
            if (userManager.logDebugStatus) {
                SDKManager.registerTopicFCM("All")
                SDKManager.unRegisterTopicFCM("AndroidTest")
                userManager.storeLogDebugStatus(false)
                showToast(getString(R.string.close_function_log_debug))
                showToast(SDKManager.getVersionSDK())
            } else {
                SDKManager.registerTopicFCM("AndroidTest")
                userManager.storeLogDebugStatus(true)
                showToast(getString(R.string.open_function_log_debug))
                showToast(SDKManager.getVersionSDK())
            }
        })
    }

    /**
     * Runs on the main thread because it touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventBusModel) {
        when (event.keyEvent) {
            // After a successful registration, the new username is filled in and the password
            // field is focused, but the soft keyboard is hidden.
            EventBusModel.EVENT_REGISTER_SUCCESS -> {
                view?.et_userName?.setText(userManager.getUserNameLoginLast())
                view?.et_password?.requestFocus()
                activity?.let {
                    val imm = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(view?.et_password?.windowToken, 0)
                }
            }
        }
    }

    /**
     * Enables or disables all four login buttons together. Every login path disables them before
     * its request, and each failure path calls this with true. Any exception is only logged.
     */
    fun setEnableButtonAction(isEnable: Boolean) {
        try {
            view?.btn_playNow?.isEnabled = isEnable
            view?.btn_loginFacebook?.isEnabled = isEnable
            view?.btn_loginGoogle?.isEnabled = isEnable
            view?.btn_login?.isEnabled = isEnable

        } catch (e: Exception) {
            Log.d(LoginFragment::class.java.simpleName, e.message.checkNull())
        }
    }

    /**
     * Fetches the server config, signed with dateTime and the local IP. On success, it stores the
     * config, applies its visibility flags, and dispatches on typeGetConfig. On failure or when
     * offline, it re-enables the buttons and reports onGetConfigFail.
     */
    private fun getConfig(typeGetConfig: String) {
        context?.let { c ->
            if (PhoneUtils.isNetworkConnected(c)) {
                showLoading()
                presenter.getConfig(c, dateTime, HashUtils.getHashCodeConfig(c, dateTime), getLocalIpAddress(), { config, error ->
                    config?.let {
                        try {
                            hideLoading()
                            // Both the field and UserManager get the config, so later login
                            // methods find it non-null and do not fetch again.
                            this.config = it
                            userManager.storeConfig(it)
                            // View updates are skipped when the button cannot be found in the
                            // view, for example when the view is gone.
                            if (view?.btn_playNow != null) {
                                // A flag equal to "0" hides its button; any other value shows it.
                                view?.btn_playNow?.visibility = if (it.isShowQuickPlay == "0") View.GONE else View.VISIBLE
                                view?.btn_loginFacebook?.visibility = if (it.isShowLoginFB == "0") View.GONE else View.VISIBLE
                                view?.btn_loginGoogle?.visibility = if (it.isShowLoginGG == "0") View.GONE else View.VISIBLE
                                // The spacer is hidden if either social button is hidden. Example:
                                // FB "1" and GG "0" hides the spacer but keeps the Facebook button
                                // visible.
                                view?.viewPaddingLoginSocial?.visibility =
                                    if (it.isShowLoginFB == "0" || it.isShowLoginGG == "0") View.GONE else View.VISIBLE
                                // The "or" divider is hidden only when all three options are "0".
                                view?.cl_or?.visibility =
                                    if (it.isShowLoginFB == "0" && it.isShowLoginGG == "0" && it.isShowQuickPlay == "0") {
                                        View.GONE
                                    } else {
                                        View.VISIBLE
                                    }
                            }
                            // Resumes the action that needed the config. An unknown tag does
                            // nothing after the config is stored.
                            when (typeGetConfig) {
                                TYPE_GET_CONFIG_LOGIN_SDK -> getLoginSDK()
                                TYPE_GET_CONFIG_LOGIN_FACEBOOK -> loginSDKFacebook()
                                TYPE_GET_CONFIG_LOGIN_GOOGLE -> getLoginSDKGoogle()
                                TYPE_GET_CONFIG_INIT -> refreshUser()
                                TYPE_GET_CONFIG_PLAY_NOW -> getLoginQuickDevice()
                                else -> {}
                            }
                        } catch (e: Exception) {
                            Log.d(LoginFragment::class.java.simpleName, e.message.checkNull())
                        }
                    }
                    // A null config means failure. The error message may itself be null and is
                    // passed on as is.
                    if (config == null) {
                        hideLoading()
                        setEnableButtonAction(true)
                        authListener?.onGetConfigFail(error?.message)
                    }
                })
            } else {
                hideLoading()
                setEnableButtonAction(true)
                authListener?.onGetConfigFail(getString(R.string.not_connect_internet))
            }
        }
    }

    /**
     * Loads the profile with the stored access token. It does nothing unless a user is stored,
     * isLogged is true, and config is loaded. On success it stores the user and calls
     * onAuthSuccessComplete. Every login method ends here after storing its token.
     */
    private fun refreshUser() {
        context?.let { c ->
            val user = userManager.getUser()
            if (user != null && userManager.isLogged()) {
                config?.let {
                    showLoading()
                    presenter.getUserByAccessToken(c, user.accessToken,
                        it.domainApi + "/" + it.urlGetUserToken, dateTime, HashUtils.getHashCodeGetUser(c, user.accessToken, dateTime), getLocalIpAddress(),
                        { response, error ->
                            response?.let { res ->
                                userManager.storeUser(res)
                                // The player account is stored only for users with an email whose
                                // idLogin equals LOGIN_SDK (1).
                                if (res.email.isNotEmpty() && res.idLogin.isNotEmpty() && res.idLogin.toInt() == LOGIN_SDK) {
                                    userManager.storePlayerAccount(res)
                                }
                                // The aus password is kept only when the response code is "1" and
                                // the password field is non-empty.
                                if (res.code == "1" && res.auspassword.isNotEmpty()) {
                                    userManager.storeAusPassword(res.auspassword)
                                }
                                hideLoading()
                                authListener?.onAuthSuccessComplete()
                            }

                            if (response == null) {
                                hideLoading()
                                setEnableButtonAction(true)
                                // With no response and no error, the buttons are re-enabled but no
                                // failure is reported.
                                if (error != null) {
                                    authListener?.onGetUserFail(error.message)
                                }
                            }
                        })
                }

            }
        }
    }

    /**
     * Generates a new captcha code whenever the captcha is shown. It must be called after
     * isNeedInputCaptcha changes for the view to follow.
     */
    fun resetCaptcha() {
        view?.capcharView?.visibility = if (isNeedInputCaptcha) {
            view?.capcharView?.generateCode()
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Binds the Facebook LoginManager's result to callbackManagerLoginFB. On success it keeps the
     * result and exchanges it with the backend. On error it logs the user out and records an
     * analytics failure.
     */
    private fun getLoginFB() {
        LoginManager.getInstance().registerCallback(callbackManagerLoginFB,
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    showToast(getString(R.string.connect_facebook_success))
                    loginFaceBookResult = loginResult
                    loginSDKFacebook()
                }

                override fun onCancel() {
                    hideLoading()
                    setEnableButtonAction(true)
                }

                override fun onError(exception: FacebookException) {
                    hideLoading()
                    userManager.logout()
                    setEnableButtonAction(true)
                    showToast(exception.message.getValue())
                    analyticsAppManager?.setEventLoginFailed("Facebook signInResult:failed message=" + exception.message)
                }
            })
    }

    /**
     * Exchanges the Facebook user ID and token for an SDK access token, with a request hash built
     * from token, user ID and dateTime. If config is missing, it fetches the config with the
     * FACEBOOK tag, which calls back here.
     */
    private fun loginSDKFacebook() {
        context?.let { c ->
            config?.let {
                showLoading()
                setEnableButtonAction(false)
                presenter.getLoginFacebook(c, loginFaceBookResult?.accessToken?.userId.getValue(), loginFaceBookResult?.accessToken?.token.getValue(),
                    it.domainApi + "/" + it.urlFBAccessToken, dateTime, HashUtils.getHashCodeLoginFB(c,
                        loginFaceBookResult?.accessToken?.token.getValue(),
                        loginFaceBookResult?.accessToken?.userId.getValue(),
                        dateTime),
                    getLocalIpAddress(),
                    { response, error ->
                        response?.let {
                            // A result of "1" means the backend accepted the login. The token is
                            // stored under API_TYPE_FB, and refreshUser finishes the flow. Any
                            // other result reports the server's errorCode and msg.
                            if (it.result == "1") {
                                userManager.login(API_TYPE_FB, it.access_token)
                                view?.et_userName?.setText(userManager.getUserNameLoginLast())
                                analyticsAppManager?.facebookLoginEvent("Login Thành công Facebook")
                                refreshUser()
                            } else {
                                showToast(it.msg)
                                hideLoading()
                                setEnableButtonAction(true)
                                authListener?.onAuthFail(AuthSDKException(4008, "${it.errorCode} - ${it.msg}"))
                            }
                        }
                        if (response == null) {
                            hideLoading()
                            setEnableButtonAction(true)
                            if (error != null) {
                                authListener?.onAuthFail(AuthSDKException(4009, error.message))
                            }
                        }
                    })
            } ?: run {
                getConfig(TYPE_GET_CONFIG_LOGIN_FACEBOOK)
            }
        }
    }

    /**
     * Mirrors loginSDKFacebook for Google, sending the account id and idToken. If config is
     * missing, it fetches the config with the GOOGLE tag first.
     */
    private fun getLoginSDKGoogle() {
        context?.let { c ->
            config?.let {
                showLoading()
                setEnableButtonAction(false)
                presenter.getLoginGoogle(c, googleSignInAccount?.id.getValue(), googleSignInAccount?.idToken.getValue(),
                    it.domainApi + "/" + it.urlGGAccessToken, dateTime, HashUtils.getHashCodeLoginGG(c
                        , googleSignInAccount?.idToken.getValue()
                        , googleSignInAccount?.id.getValue()
                        , dateTime),
                    getLocalIpAddress(),
                    { response, error ->
                        response?.let {
                            // Accepted logins store the token under API_TYPE_GG before refreshUser
                            // runs.
                            if (it.result == "1") {
                                userManager.login(API_TYPE_GG, it.access_token)
                                view?.et_userName?.setText(userManager.getUserNameLoginLast())
                                analyticsAppManager?.googleLoginEvent("Login Thành công Google")
                                refreshUser()
                            } else {
                                showToast(it.msg)
                                hideLoading()
                                setEnableButtonAction(true)
                                authListener?.onAuthFail(AuthSDKException(4011, "${it.errorCode} - ${it.msg}"))
                            }
                        }
                        if (response == null) {
                            hideLoading()
                            setEnableButtonAction(true)
                            if (error != null) {
                                authListener?.onAuthFail(AuthSDKException(4012, error.message))
                            }
                        }
                    })
            } ?: run {
                getConfig(TYPE_GET_CONFIG_LOGIN_GOOGLE)
            }
        }
    }

    /**
     * Logs in with only the device ID, without credentials. If config is missing, it fetches the
     * config with the PLAY_NOW tag, which calls back here.
     */
    private fun getLoginQuickDevice() {
        context?.let { c ->
            deviceID = PhoneUtils.getDeviceID(c)
            config?.let {
                showLoading()
                presenter.getLoginQuickDevice(c, deviceID,
                    it.domainApi + "/" + it.urlLoginQuickDevice, dateTime, HashUtils.getHashCodeLoginQuickDevice(c, deviceID, dateTime), getLocalIpAddress(),
                    { response, error ->
                        response?.let {
                            if (it.result == "1") {
                                userManager.login(API_TYPE_QUICK_DEVICE, it.access_token)
                                // The device ID is stored only when the login is accepted. A
                                // password login clears it again.
                                userManager.storeDeviceID(deviceID)
                                view?.et_userName?.setText(userManager.getUserNameLoginLast())
                                analyticsAppManager?.quickDeviceLoginEvent("Login Thành công QuickDevice")
                                refreshUser()
                            } else {
                                showToast(it.msg)
                                hideLoading()
                                setEnableButtonAction(true)
                                authListener?.onAuthFail(AuthSDKException(4010, "${it.errorCode} - ${it.msg}"))
                            }
                        }
                        if (response == null) {
                            hideLoading()
                            setEnableButtonAction(true)
                            if (error != null) {
                                authListener?.onAuthFail(AuthSDKException(4011, error.message))
                            }
                        }
                    })
            } ?: run {
                getConfig(TYPE_GET_CONFIG_PLAY_NOW)
            }
        }
    }

    /**
     * Sends the username and the MD5 of the password. The same MD5, the username and dateTime make
     * up the request hash. If config is missing, it fetches the config with the LOGIN_SDK tag,
     * which calls back here.
     */
    private fun getLoginSDK() {
        // Computed before the config check, from the password field's text at click time.
        val hashCodeMD5 = HashUtils.hashCodeMD5(view?.et_password?.text.toString()).getValue()
        context?.let { c ->
            config?.let {
                showLoading()
                setEnableButtonAction(false)
                presenter.getLogin(c, view?.et_userName?.text.toString(), hashCodeMD5,
                    it.domainApi + "/" + it.urlLogin, dateTime, HashUtils.getHashCodeLogin(
                        c
                        , view?.et_userName?.text.toString(), hashCodeMD5, dateTime),
                    getLocalIpAddress(),
                    { response, error ->
                        response?.let {
                            if (it.result == "1") {
                                userManager.login(API_TYPE_SDK, it.access_token)
                                // Success resets the failure count. It stores the username with
                                // the hashed password, clears any device ID and the Facebook and
                                // Google creation IDs, and records the username as the last one
                                // used.
                                userManager.clearCountFailLogin()
                                userManager.storeUserNameLogin(view?.et_userName?.text.toString(),
                                    hashCodeMD5, "")
                                userManager.clearDeviceID()
                                userManager.storeUserNameLoginLast(view?.et_userName?.text.toString())
                                userManager.storeCreateAccountByFacebookID("")
                                userManager.storeCreateAccountByGoogleID("")
                                refreshUser()
                            } else {
                                showToast(it.msg)
                                hideLoading()
                                setEnableButtonAction(true)
                                // A rejected login adds one to the stored failure count. Once the
                                // count passes 5, the captcha is shown the next time init runs.
                                userManager.storeLoginFailStatus(userManager.getLoginFailStatus() + 1)
                                authListener?.onAuthFail(AuthSDKException(4012, "${it.errorCode} - ${it.msg}"))
                            }
                        }
                        if (response == null) {
                            hideLoading()
                            setEnableButtonAction(true)
                            if (error != null) {
                                // A transport error with a non-null error also counts as a failed
                                // attempt.
                                userManager.storeLoginFailStatus(userManager.getLoginFailStatus() + 1)
                                authListener?.onAuthFail(AuthSDKException(4013, error.message))
                            }
                        }
                    })
            } ?: run {
                getConfig(TYPE_GET_CONFIG_LOGIN_SDK)
            }
        }
    }

    /**
     * Returns true only when both fields pass. Checks stop at the first failure and show a message
     * under that field. Order: username empty, password empty, username under 6 characters,
     * password under 6 characters. Example: "abcde" (5 characters) fails and "abcdef" passes.
     */
    private fun validate(): Boolean {
        return when {
            // TextUtils.isEmpty treats a null view or field as empty, so this branch also fails
            // when the view is missing.
            TextUtils.isEmpty(view?.et_userName?.text) -> {
                view?.tv_userNameFail?.text = getString(R.string.please_enter_your_account_name)
                view?.tv_userNameFail?.visibility = View.VISIBLE
                false
            }
            else -> {
                view?.tv_userNameFail?.visibility = View.INVISIBLE
                when {
                    TextUtils.isEmpty(view?.et_password?.text) -> {
                        view?.tv_passwordFail?.visibility = View.VISIBLE
                        view?.tv_passwordFail?.text = getString(R.string.please_enter_password)
                        false
                    }
                    else -> {
                        view?.tv_passwordFail?.visibility = View.INVISIBLE
                        when {
                            view?.et_userName?.text.toString().count() < 6 -> {
                                view?.tv_userNameFail?.text = getString(R.string.account_name_must_be_more_than_6_characters)
                                view?.tv_userNameFail?.visibility = View.VISIBLE
                                false
                            }
                            else -> {
                                view?.tv_userNameFail?.visibility = View.INVISIBLE
                                when {
                                    view?.et_password?.text.toString().count() < 6 -> {
                                        view?.tv_passwordFail?.visibility = View.VISIBLE
                                        view?.tv_passwordFail?.text = getString(R.string.password_must_be_more_than_6_characters)
                                        false
                                    }
                                    else -> {
                                        view?.tv_passwordFail?.visibility = View.INVISIBLE
                                        true
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only an AuthDialogFragment parent becomes the listener. Any other host leaves
        // authListener null.
        if (parentFragment is AuthDialogFragment) {
            authListener = parentFragment as? AuthDialogFragment
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The Facebook callback manager sees the result first and returns true when it consumed
        // it. Otherwise only RC_SIGN_IN is passed to Google handling.
        if (callbackManagerLoginFB.onActivityResult(requestCode, resultCode, data)) {
            return
        }
        if (requestCode == RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }
    }

    /**
     * Turns the Google sign-in task into an account. A non-null account is stored and exchanged
     * with the backend. A null account just re-enables the buttons.
     */
    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled, which sends
            // control to the catch block.
            val account = completedTask.getResult(ApiException::class.java)
            if (account == null) {
                setEnableButtonAction(true)
            }
            if (account != null) {
                showToast(getString(R.string.connect_account_gg_success))
                googleSignInAccount = account
                getLoginSDKGoogle()
            }

        } catch (e: ApiException) {
            e.printStackTrace()
            hideLoading()
            setEnableButtonAction(true)
            // Failure signs out of the Google client and logs out of UserManager, then reports the
            // status code in a toast and in analytics.
            mGoogleSignInClient.signOut()
            userManager.logout()
            Log.d("[SDK_LOG_DEBUG]", "signInResult:failed code=" + e.statusCode + ": " + e.message)
            showToast(getString(R.string.connect_account_gg_fail) + ": " + e.message)
            analyticsAppManager?.setEventLoginFailed("Google signInResult:failed code=" + e.statusCode + ": " + e.message)
        }
    }

    override fun onStart() {
        super.onStart()
        // EventBus rejects registering the same subscriber twice, and onStart runs on every return
        // to the screen, hence this guard.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * The subscription stays active from onStart until onDestroy, so events are also received
     * while the fragment is stopped.
     */
    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }
}
