/*
 * Runs a registration form: it checks the typed fields, makes sure a Config is available, sends
 * the registration through RegisterPresenter and reports the result to an AuthListener. init loads
 * any stored Config and, if there is none, fetches one in the background. A register tap disables
 * the button and calls onRegisterSDK. If a Config is already held, onRegisterSDK registers with
 * it. If not, it fetches the Config with the register tag, and that callback calls onRegisterSDK
 * again. The dateTime stamp taken once in init is shared by every request and signature the
 * fragment builds.
 */
package online.drasavel.cmnsdk.modules.auth.views.fragments

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import java.util.Date

import kotlinx.android.synthetic.main.fragment_register.*

import online.drasavel.cmnsdk.R
import online.drasavel.cmnsdk.base.BaseFragment
import online.drasavel.cmnsdk.managers.UserManager
import online.drasavel.cmnsdk.models.Config
import online.drasavel.cmnsdk.models.User
import online.drasavel.cmnsdk.modules.auth.listeners.AuthListener
import online.drasavel.cmnsdk.modules.auth.presenters.RegisterPresenter
import online.drasavel.cmnsdk.modules.auth.views.dialogs.AuthDialogFragment
import online.drasavel.cmnsdk.utilities.AnalyticsAppManager
import online.drasavel.cmnsdk.utilities.DateTimeUtils
import online.drasavel.cmnsdk.utilities.HashUtils
import online.drasavel.cmnsdk.utilities.PhoneUtils
import online.drasavel.cmnsdk.utilities.getLocalIpAddress
import online.drasavel.cmnsdk.utilities.getValue
import online.drasavel.cmnsdk.utilities.handleHideShowPassword
import online.drasavel.cmnsdk.utilities.isEmail
import online.drasavel.cmnsdk.utilities.isPhoneNumber

class RegisterFragment : BaseFragment<RegisterPresenter>() {

    /**
     * The two tags tell getConfig what to do once a Config arrives.
     */
    companion object {
        fun newInstance(): RegisterFragment {
            return RegisterFragment()
        }

        /**
         * Tag for the fetch made from init: the fetched Config is only kept and stored.
         */
        const val TYPE_GET_CONFIG_INIT = "type-get-config-init"
        /**
         * Tag for the fetch made from onRegisterSDK: after storing, registration starts again.
         */
        const val TYPE_GET_CONFIG_REGISTER = "type-get-config-register"
    }

    /**
     * Set in onAttach only when the parent fragment is an AuthDialogFragment. While null, success
     * and failure are not reported to anyone.
     */
    var authListener: AuthListener? = null
    /**
     * Set once in init, so every config and register request made later still carries the time
     * from init, both as a parameter and as a hash input.
     */
    private lateinit var dateTime: String
    /**
     * Assigned in init only when a context exists. The config and register callbacks call it to
     * store results.
     */
    lateinit var  userManager: UserManager
    /**
     * Null until it is read from storage or fetched. onRegisterSDK treats null as the signal to
     * fetch before registering.
     */
    private var config: Config? = null

    private var analyticsAppManager: AnalyticsAppManager? = null

    override fun getLayoutId() = R.layout.fragment_register

    override fun providePresenter(): RegisterPresenter = RegisterPresenter()

    /**
     * dateTime is set first because getConfig reads it. userManager must exist before getConfig,
     * because the fetch callback stores through it.
     */
    override fun init() {
        dateTime = DateTimeUtils.formatTimeToNumber(Date())
        context?.let { ctx ->
            val deviceID = PhoneUtils.getDeviceID(ctx)
            analyticsAppManager = AnalyticsAppManager(ctx, deviceID)
            userManager = UserManager(ctx)
            config = userManager.getConfig()
            // Only fetches when nothing is stored. The INIT tag means no registration follows the
            // fetch.
            if (config == null) {
                getConfig(TYPE_GET_CONFIG_INIT)
            }
        }

        setEvent()

        // When Done is pressed in the email field, the form scrolls so the register button is in
        // view.
        et_emailRegister.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // The button's top is relative to its parent, so the top of the parent's parent is
                // added. For example, 400 + 40 scrolls to 440.
                val offsetY = (bt_register.parent.parent as View).top + bt_register.top
                scrollView.smoothScrollTo(0, offsetY)
            }
            // Returning false lets the default Done handling still run.
            return@OnEditorActionListener false
        })
        tl_passwordRegister.handleHideShowPassword(et_passwordRegister)
        tl_confirmPasswordRegister.handleHideShowPassword(et_confirmPasswordRegister)
    }

    /**
     * Sends dateTime, a hash built from it and the local IP address. The callback re-enables the
     * button whatever the result. With the REGISTER tag, onRegisterSDK then disables the button
     * again while it sends. Offline, failure goes to the listener rather than to a toast.
     */
    private fun getConfig(typeGetConfig: String) {
        context?.let { ctx ->
            if (PhoneUtils.isNetworkConnected(ctx)) {
                presenter.getConfig(
                    ctx,
                    dateTime,
                    HashUtils.getHashCodeConfig(context, dateTime),
                    getLocalIpAddress()
                ) { config, e ->
                    setEnableBtnRegister(true)
                    when {
                        config != null -> {
                            // The lambda parameter shadows the field, so this. is needed to keep
                            // the fetched Config.
                            this.config = config

                            userManager.storeConfig(config)

                            // TYPE_GET_CONFIG_INIT has no branch, so a fetch started from init
                            // only stores the Config.
                            when (typeGetConfig) {
                                TYPE_GET_CONFIG_REGISTER ->
                                    onRegisterSDK()
                            }
                        }
                        else -> authListener?.onGetConfigFail(e?.message)
                    }
                }
            } else {
                setEnableBtnRegister(true)
                authListener?.onGetConfigFail(getString(R.string.not_connect_internet))
            }
        }
    }

    private fun setEvent() {
        /**
         * Register
         */
        bt_register.setOnClickListener {
            // The button is disabled before work starts, so repeated taps cannot start a second
            // request. Each early exit in onRegisterSDK turns it back on.
            setEnableBtnRegister(false)
            onRegisterSDK()
        }
    }

    /**
     * bt_register can be null when the fragment's view no longer exists, such as a callback
     * arriving after the view is gone. Any exception is ignored.
     */
    fun setEnableBtnRegister(isEnable: Boolean) {
        try {
            if (bt_register != null) {
                bt_register.isEnabled = isEnable
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Runs validate, then checks for a network connection and a held Config. With all three, it
     * sends the request. Without a Config, it fetches one and comes back here from that callback.
     */
    private fun onRegisterSDK() {
        if (validate()) {
            context?.let { ctx ->
                if (PhoneUtils.isNetworkConnected(ctx)) {
                    // Copied to a local val so the null check smart-casts it for the lambda below.
                    val config = config
                    if (config != null) {
                        showLoading()
                        setEnableBtnRegister(false)
                        // The password is MD5-hashed and passed through getValue. The same string
                        // goes into both the request and its signature, and the typed password
                        // itself is never handed to the presenter.
                        val passwordString = getValue(HashUtils.hashCodeMD5(et_passwordRegister.text.toString()))

                        // Username, phone and email are trimmed. The URL joins domainApi and
                        // urlRegister with a slash, so "api" and "register" give "api/register".
                        presenter.getRegister(
                            ctx,
                            et_userNameRegister.text.toString().trim(),
                            passwordString,
                            et_phoneNumbRegister.text.toString().trim(),
                            et_emailRegister.text.toString().trim(),
                            "",
                            3,
                            config.domainApi + "/" + config.urlRegister,
                            dateTime,
                            HashUtils.getHashCodeRegister(
                                ctx,
                                et_userNameRegister.text.toString().trim(),
                                passwordString,
                                dateTime
                            ),
                            getLocalIpAddress()
                        ) { user: User?, e: Exception? ->
                            hideLoading()
                            setEnableBtnRegister(true)

                            // On success, the fields are cleared and the user and last login name
                            // are stored before the listener hears of it. On failure, only the
                            // exception message is passed on.
                            when {
                                user != null -> {
                                    et_userNameRegister.setText(null)
                                    et_passwordRegister.setText(null)
                                    et_confirmPasswordRegister.setText(null)
                                    et_phoneNumbRegister.setText(null)
                                    et_emailRegister.setText(null)

                                    userManager.storeUser(user)
                                    userManager.storeUserNameLoginLast(user.userName)

                                    authListener?.onRegisterSuccess(user)
                                }
                                else -> authListener?.onRegisterFail(e?.message)
                            }
                        }
                    } else {
                        // The button stays disabled until the config callback re-enables it.
                        getConfig(TYPE_GET_CONFIG_REGISTER)
                    }
                } else {
                    setEnableBtnRegister(true)
                    showToast(getString(R.string.not_connect_internet))
                }
            }
        } else {
            setEnableBtnRegister(true)
        }
    }

    /**
     * The checks run in a fixed order and stop at the first failure. A failure shows the field's
     * hint and a toast, and each passed check hides its hint again. The username and password
     * hints are reused by both their empty check and their length check.
     */
    private fun validate(): Boolean {
        when {
            TextUtils.isEmpty(et_userNameRegister.text) -> {
                tv_userNameRegisterHint.visibility = View.VISIBLE
                tv_userNameRegisterHint.text = getString(R.string.please_enter_your_account_name)
                showToast(getString(R.string.please_enter_your_account_name))
                return false
            }
            else -> tv_userNameRegisterHint.visibility = View.INVISIBLE
        }
        when {
            TextUtils.isEmpty(et_passwordRegister.text) -> {
                tv_passwordRegisterHint.visibility = View.VISIBLE
                tv_passwordRegisterHint.text = getString(R.string.please_enter_password)
                showToast(getString(R.string.please_enter_password))
                return false
            }
            else -> tv_passwordRegisterHint.visibility = View.INVISIBLE
        }
        when {
            TextUtils.isEmpty(et_confirmPasswordRegister.text) -> {
                tv_confirmPasswordRegisterHint.visibility = View.VISIBLE
                tv_confirmPasswordRegisterHint.text =
                    getString(R.string.please_enter_confirm_password)
                showToast(getString(R.string.please_enter_confirm_password))
                return false
            }
            else -> tv_confirmPasswordRegisterHint.visibility = View.INVISIBLE
        }
        when {
            (et_userNameRegister.text?.length ?: 0) < 6 -> {
                tv_userNameRegisterHint.visibility = View.VISIBLE
                tv_userNameRegisterHint.text =
                    getString(R.string.account_name_must_be_more_than_6_characters)
                showToast(getString(R.string.account_name_must_be_more_than_6_characters))
                return false
            }
            else -> tv_userNameRegisterHint.visibility = View.INVISIBLE
        }
        when {
            (et_passwordRegister.text?.length ?: 0) < 6 -> {
                tv_passwordRegisterHint.visibility = View.VISIBLE
                tv_passwordRegisterHint.text =
                    getString(R.string.password_must_be_more_than_6_characters)
                showToast(getString(R.string.password_must_be_more_than_6_characters))
                return false
            }
            else -> tv_passwordRegisterHint.visibility = View.INVISIBLE
        }
        when {
            // The two passwords are compared exactly as typed, with no trimming.
            et_passwordRegister.text.toString() != et_confirmPasswordRegister.text.toString() -> {
                tv_confirmPasswordRegisterHint.visibility = View.VISIBLE
                tv_confirmPasswordRegisterHint.text =
                    getString(R.string.the_confirmation_password_is_incorrect)
                showToast(getString(R.string.the_confirmation_password_is_incorrect))
                return false
            }
            else -> tv_confirmPasswordRegisterHint.visibility = View.INVISIBLE
        }
        // Phone number and email are optional; they are only checked when filled in
        when {
            // && binds tighter than ||, so an empty phone passes. Otherwise it must satisfy
            // isPhoneNumber and be 9 to 12 characters long inclusive: 10 digits pass, 8 fail.
            TextUtils.isEmpty(et_phoneNumbRegister.text) || isPhoneNumber(et_phoneNumbRegister.text.toString()) && et_phoneNumbRegister.text.toString().length >= 9 && et_phoneNumbRegister.text.toString().length <= 12 -> tv_phoneNumberRegisterHint.visibility =
                View.INVISIBLE
            else -> {
                tv_phoneNumberRegisterHint.visibility = View.VISIBLE
                tv_phoneNumberRegisterHint.text = getString(R.string.phone_number_not_invalid)
                showToast(getString(R.string.phone_number_not_invalid))
                return false
            }
        }
        when {
            // An empty email passes. Otherwise it must satisfy isEmail.
            TextUtils.isEmpty(et_emailRegister.text) || isEmail(et_emailRegister.text.toString()) -> tv_emailRegisterHint.visibility =
                View.INVISIBLE
            else -> {
                tv_emailRegisterHint.visibility = View.VISIBLE
                tv_emailRegisterHint.text = getString(R.string.email_not_invalid)
                showToast(getString(R.string.email_not_invalid))
                return false
            }
        }
        return true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is taken from parentFragment, so it is only set when this fragment is a
        // child of an AuthDialogFragment. After the is check, the as? cast always succeeds.
        if (parentFragment is AuthDialogFragment) {
            authListener = parentFragment as? AuthDialogFragment
        }
    }
}
