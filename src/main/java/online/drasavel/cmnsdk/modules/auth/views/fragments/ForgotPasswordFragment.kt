/*
 * Runs a forgot-password screen: it checks the entered account name, makes sure a Config is
 * available, sends a reset request to a URL built from that Config, and reports each outcome to
 * the hosting dialog through a listener. init restores the stored Config and fetches one with the
 * presenter if none is stored, wires the buttons, and builds a hidden support text with clickable
 * hotline and mail links. The Config, the request timestamp and the UserManager are shared between
 * init, getConfig and onForgotPassword. init calls requireView, so the fragment's view must
 * already exist when it runs.
 */
package online.drasavel.cmnsdk.modules.auth.views.fragments

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import java.util.Date
import online.drasavel.cmnsdk.R
import online.drasavel.cmnsdk.base.BaseFragment
import online.drasavel.cmnsdk.managers.UserManager
import online.drasavel.cmnsdk.models.Config
import online.drasavel.cmnsdk.modules.auth.listeners.ForgotPasswordListener
import online.drasavel.cmnsdk.modules.auth.presenters.ForgotPasswordPresenter
import online.drasavel.cmnsdk.modules.auth.views.dialogs.ForgotPasswordDialogFragment
import online.drasavel.cmnsdk.utilities.AnalyticsAppManager
import online.drasavel.cmnsdk.utilities.DateTimeUtils
import online.drasavel.cmnsdk.utilities.HashUtils
import online.drasavel.cmnsdk.utilities.PhoneUtils
import online.drasavel.cmnsdk.utilities.getLocalIpAddress
import online.drasavel.cmnsdk.utilities.getValue
import online.drasavel.cmnsdk.utilities.makeCallPhone
import online.drasavel.cmnsdk.utilities.sendMail

class ForgotPasswordFragment : BaseFragment<ForgotPasswordPresenter>() {

    companion object {
        /**
         * Passed to getConfig: this tag makes a successful fetch go straight on to the reset
         * request, while TYPE_GET_CONFIG_INIT only stores the fetched Config.
         */
        const val TYPE_GET_CONFIG_FORGOT_PASSWORD = "type-get-config-forgor-password"
        const val TYPE_GET_CONFIG_INIT = "type-get-config-init"
        fun newInstance(): ForgotPasswordFragment {
            return ForgotPasswordFragment()
        }
    }

    /**
     * Assigned only in onAttach when the parent is a ForgotPasswordDialogFragment; otherwise it
     * stays null and every safe-call report below does nothing.
     */
    private var forgotPasswordListener: ForgotPasswordListener? = null
    private var config: Config? = null
    /**
     * Set once in init and reused for every config and reset request and for their hashes, so
     * retries send the same timestamp.
     */
    private lateinit var dateTime: String
    private var analyticsAppManager: AnalyticsAppManager? = null
    private lateinit var userManager: UserManager

    override fun getLayoutId(): Int {
        return R.layout.fragment_forgot_password
    }

    override fun providePresenter(): ForgotPasswordPresenter {
        return ForgotPasswordPresenter()
    }

    override fun init() {
        // Computed before the context check, so dateTime is set even when no context is present.
        dateTime = DateTimeUtils.formatTimeToNumber(Date())
        context?.let {
            val deviceID = PhoneUtils.getDeviceID(it)
            analyticsAppManager = AnalyticsAppManager(it, deviceID)
            userManager = UserManager(it)
            config = userManager.getConfig()
            // A stored Config makes the network fetch unnecessary; the INIT tag keeps a successful
            // fetch from starting a reset the user has not asked for.
            if (config == null) {
                getConfig(TYPE_GET_CONFIG_INIT)
            }
        }
        analyticsAppManager?.setEventShowForgetPass()
        setEvent()

        // connect tel and mail
        context?.let {
            val hotline = getString(R.string.hotline)
            val mail = getString(R.string.mail_support)
            val content = String.format(getString(R.string.content_support), hotline, mail)
            // indexOf finds the first occurrence of each substituted value in the formatted text,
            // so each span covers exactly the hotline or mail address.
            val hotLineIndex = content.indexOf(hotline)
            val mailIndex = content.indexOf(mail)
            val spannableString = SpannableStringBuilder()
            spannableString.append(content)

            val clickableSpan = object : ClickableSpan() {
                override fun onClick(textView: View) {
                    makeCallPhone(it, hotline)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.apply {
                        typeface = Typeface.DEFAULT_BOLD
                        isUnderlineText = true
                    }
                }
            }
            // Tapping the bold, underlined hotline span dials that number through makeCallPhone.
            spannableString.setSpan(clickableSpan, hotLineIndex, hotLineIndex + hotline.length, 0)
            // mail
            val clickableSpanMail = object : ClickableSpan() {
                override fun onClick(textView: View) {
                    sendMail(it, mail)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.apply {
                        typeface = Typeface.DEFAULT_BOLD
                        isUnderlineText = true
                    }
                }
            }
            spannableString.setSpan(clickableSpanMail, mailIndex, mailIndex + mail.length, 0)
            requireView().findViewById<TextView>(R.id.tvSupport).apply {
                text = spannableString
            }
            // ClickableSpan.onClick is only delivered when the TextView uses a LinkMovementMethod.
            requireView().findViewById<TextView>(R.id.tvSupport).movementMethod =
                LinkMovementMethod.getInstance()
            // The support text starts hidden and is revealed only when a reset request comes back
            // with no exception code.
            requireView().findViewById<TextView>(R.id.tvSupport).visibility = View.INVISIBLE
        }
    }

    /**
     * The hash is built from dateTime, so the request and its hash share one timestamp. Without a
     * network, or when the callback returns no Config, the failure goes to the listener and
     * nothing is stored.
     */
    private fun getConfig(typeGetConfig: String) {
        context?.let {
            if (PhoneUtils.isNetworkConnected(it)) {
                presenter.getConfig(
                    it,
                    dateTime,
                    HashUtils.getHashCodeConfig(context!!, dateTime),
                    getLocalIpAddress()
                ) { config, exception ->
                    if (config != null) {
                        this.config = config
                        userManager.storeConfig(config)
                        // The reset was attempted without a Config. Calling onForgotPassword again
                        // now finds config set, so validation reruns and the request is sent.
                        if (typeGetConfig == TYPE_GET_CONFIG_FORGOT_PASSWORD) {
                            onForgotPassword()
                        }
                    } else {
                        forgotPasswordListener?.onGetConfigFail(exception?.message)
                    }
                }
            } else {
                forgotPasswordListener?.onGetConfigFail(getString(R.string.not_connect_internet))
            }
        }
    }

    private fun setEvent() {
        // The previous server error is cleared before each attempt, so a stale message never sits
        // beside a new result.
        requireView().findViewById<TextView>(R.id.bt_nextForgotPassword).setOnClickListener {
            requireView().findViewById<TextView>(R.id.tv_errorApi).text = ""
            onForgotPassword()
        }
        requireView().findViewById<ImageView>(R.id.iv_backForgotPassword).setOnClickListener {
            forgotPasswordListener?.onCloseDialog()
        }
    }

    /**
     * Steps run in a fixed order: validation, network check, Config check, then the request. Given
     * domainApi D and urlLostPassword P, the request goes to "D/P". The loading indicator is shown
     * only once the request is actually sent.
     */
    private fun onForgotPassword() {
        if (validate()) {
            context?.let {
                if (PhoneUtils.isNetworkConnected(it)) {
                    if (config != null) {
                        showLoading()
                        presenter.getForgotPassword(
                            it,
                            requireView().findViewById<EditText>(R.id.et_emailForgotPassword).text.toString(),
                            config!!.domainApi + "/" + config!!.urlLostPassword,
                            dateTime,
                            HashUtils.getHashCodeForgotPassword(
                                it,
                                requireView().findViewById<EditText>(R.id.et_emailForgotPassword).text.toString(),
                                dateTime
                            ),
                            getLocalIpAddress()
                        ) { exceptionCode, exception ->
                            hideLoading()
                            // A non-null result with code 0 is a success carrying the server
                            // message. Any other code shows the exception text on screen but gives
                            // the listener the result's own message. A null result reveals the
                            // support contacts.
                            if (exceptionCode != null) {
                                if (exceptionCode.code == 0) {
                                    forgotPasswordListener?.onForgotPasswordSuccess(
                                        getValue(
                                            exceptionCode.message
                                        )
                                    )
                                } else {
                                    requireView().findViewById<TextView>(R.id.tv_errorApi).text =
                                        getValue(exception?.message)
                                    forgotPasswordListener?.onForgotPasswordFail(
                                        getValue(
                                            exceptionCode.message
                                        )
                                    )
                                }
                            } else {
                                requireView().findViewById<TextView>(R.id.tvSupport).visibility =
                                    View.VISIBLE
                                requireView().findViewById<TextView>(R.id.tv_errorApi).text =
                                    getValue(exception?.message)
                                forgotPasswordListener?.onForgotPasswordFail(
                                    getValue(
                                        exception?.message
                                    )
                                )
                            }
                        }
                    } else {
                        // With no Config yet, the fetch is tagged so that a success retries this
                        // method.
                        getConfig(TYPE_GET_CONFIG_FORGOT_PASSWORD)
                    }
                } else {
                    // Here a missing network is shown as a toast, whereas getConfig reports the
                    // same condition through the listener.
                    showToast(getString(R.string.not_connect_internet))
                }
            }
        }
    }

    /**
     * Rejects an empty field first, then any value shorter than six characters. For example,
     * "abcde" (5) fails and "abcdef" (6) passes. The error label is hidden whenever a check
     * passes, so only the current problem is shown.
     */
    private fun validate(): Boolean {
        if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.et_emailForgotPassword).text)) {
            requireView().findViewById<TextView>(R.id.tv_emailFail).text =
                getString(R.string.please_in_user_name)
            requireView().findViewById<TextView>(R.id.tv_emailFail).visibility = View.VISIBLE
            return false
        }
        requireView().findViewById<TextView>(R.id.tv_emailFail).visibility = View.GONE
        if (requireView().findViewById<EditText>(R.id.et_emailForgotPassword).text.length < 6) {
            requireView().findViewById<TextView>(R.id.tv_emailFail).text =
                getString(R.string.account_name_must_be_more_than_6_characters)
            requireView().findViewById<TextView>(R.id.tv_emailFail).visibility = View.VISIBLE
            return false
        }
        requireView().findViewById<TextView>(R.id.tv_emailFail).visibility = View.GONE
        return true
    }

    /**
     * The listener is taken from the parent fragment, not the activity, so this fragment reports
     * only when it is embedded in a ForgotPasswordDialogFragment.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (parentFragment is ForgotPasswordDialogFragment) {
            forgotPasswordListener = parentFragment as? ForgotPasswordDialogFragment
        }
    }
}
