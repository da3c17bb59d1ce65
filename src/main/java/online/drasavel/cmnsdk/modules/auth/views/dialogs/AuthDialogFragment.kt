/*
 * Hosts the login and register tabs in a non-cancelable dialog and acts as the auth listener that
 * its child pages report to, forwarding each outcome to the hosting SDK activity. Tab swipes are
 * logged to analytics once the pager settles, and an EventBus subscription lets other code switch
 * to the register tab. A successful login goes to the activity, or, when the dialog was created
 * for a payment token refresh, only to the refresh listener. A play-now account that has not been
 * synced is routed to the sync flow instead.
 */
package online.drasavel.cmnsdk.modules.auth.views.dialogs

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import online.drasavel.cmnsdk.R
import online.drasavel.cmnsdk.base.BaseDialogFragment
import online.drasavel.cmnsdk.managers.UserManager
import online.drasavel.cmnsdk.models.User
import online.drasavel.cmnsdk.models.eventbus.EventBusModel
import online.drasavel.cmnsdk.modules.auth.listeners.AuthListener
import online.drasavel.cmnsdk.modules.auth.listeners.RefreshTokenListener
import online.drasavel.cmnsdk.modules.auth.views.adapter.AuthAdapter
import online.drasavel.cmnsdk.modules.auth.views.fragments.AuthSDKException
import online.drasavel.cmnsdk.modules.main.listeners.SDKListener
import online.drasavel.cmnsdk.modules.main.views.SDKActivity
import online.drasavel.cmnsdk.utilities.AnalyticsAppManager
import online.drasavel.cmnsdk.utilities.handleSizeContent
import online.drasavel.cmnsdk.utilities.PhoneUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AuthDialogFragment : BaseDialogFragment(), AuthListener {

    private lateinit var forgotPasswordDialogFragment: ForgotPasswordDialogFragment
    private var sdkListener: SDKListener? = null
    private lateinit var authAdapter: AuthAdapter
    /**
     * Set only through newInstance; when true, a login success is reported to refreshTokenListener
     * and not to sdkListener.
     */
    private var isRefreshTokenToPayment = false
    private var refreshTokenListener: RefreshTokenListener?=null
    private var analyticsAppManager: AnalyticsAppManager?=null

    companion object {
        fun newInstance(
            isRefreshTokenToPayment: Boolean = false,
            refreshTokenListener: RefreshTokenListener? = null
        ): AuthDialogFragment {
            val authDialogFragment = AuthDialogFragment()
            authDialogFragment.isRefreshTokenToPayment = isRefreshTokenToPayment
            authDialogFragment.refreshTokenListener = refreshTokenListener
            return authDialogFragment
        }
    }

    override fun getLayoutId() = R.layout.dialog_fragment_auth

    override fun init() {
        // With this false, back presses and outside taps do not close the dialog, so closing goes
        // through the close icon.
        isCancelable = false
        context?.let {
            analyticsAppManager = AnalyticsAppManager(
                it,PhoneUtils.getDeviceID(it)
            )
            authAdapter = AuthAdapter(it, childFragmentManager)
        }
        requireView().findViewById<TabLayout>(R.id.tlAuth)
            .setupWithViewPager(requireView().findViewById(R.id.vpAuth))
        requireView().findViewById<ViewPager>(R.id.vpAuth).adapter =
            authAdapter

        setEvent()
    }

    private fun setEvent() {
        // This only notifies the listener without dismissing; onDismiss sends the same
        // notification when the dialog actually closes.
        requireView().findViewById<ImageView>(R.id.iv_closeAuth).setOnClickListener {
            sdkListener?.onDialogClose()
        }

        requireView().findViewById<ViewPager>(R.id.vpAuth).setOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // Logging on idle rather than in onPageSelected records the page the user ends on,
                // once per settled scroll: page 0 logs a login view, and any other page logs a
                // register view.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (requireView().findViewById<ViewPager>(R.id.vpAuth).currentItem == 0) {
                        analyticsAppManager?.setEventShowLogin()
                    }else{
                        analyticsAppManager?.setEventShowRegister()
                    }
                }
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
            }
        })
    }

    override fun onForgotPasswordClick() {
        forgotPasswordDialogFragment = ForgotPasswordDialogFragment.newInstance()
        forgotPasswordDialogFragment.show(childFragmentManager,"")
    }

    override fun onGetConfigFail(e: String?) {
        sdkListener?.onGetConfigFail(e)
    }

    /**
     * After a registration the pager returns to the login tab (0), and an EVENT_REGISTER_SUCCESS
     * broadcast goes out to other subscribers.
     */
    override fun onRegisterSuccess(user: User) {
        sdkListener?.onRegisterAccountSuccess(user)
        requireView().findViewById<ViewPager>(R.id.vpAuth).setCurrentItem(0)
        EventBus.getDefault().post(EventBusModel(EventBusModel.EVENT_REGISTER_SUCCESS))
    }

    override fun onRegisterFail(e: String?) {
        sdkListener?.onRegisterAccountFail(e)
    }

    override fun isNeedSyncAccount() {
        sdkListener?.isNeedSyncAccount()
    }

    override fun onLoginSuccess(user: User) {
        if (isRefreshTokenToPayment) {
            refreshTokenListener?.onSuccess()
        } else {
            sdkListener?.onLoginSuccess(user)
        }
    }

    override fun onLoginFail(e: String?) {
        sdkListener?.onLoginFail(e)
    }

    override fun onRefreshUserSuccess(user: User) {
        sdkListener?.onRefreshUserSuccess(user)
    }

    override fun onRefreshUserFail(e: String?) {
        sdkListener?.onRefreshUserFail(e)
    }

    /**
     * The logged-in user is stored by now. A play-now account not yet synced is offered the sync
     * dialog first.
     */
    override fun onAuthSuccessComplete() {
        val userManager = UserManager(requireContext())
        // With no stored user the method returns silently, so no listener hears of the result.
        // Example: play-now status true and isSyn 0 leads to the sync prompt; isSyn 1, or a login
        // that is not play-now, reports login success.
        val user = userManager.getUser() ?: return
        if (userManager.getLoginPlayNowStatus() && user.isSyn == 0) {
            isNeedSyncAccount()
        } else {
            onLoginSuccess(user)
        }
    }

    /**
     * Only the exception's message reaches the SDK listener, as a login failure.
     */
    override fun onAuthFail(e: AuthSDKException) {
        onLoginFail(e.message)
    }

    override fun onGetUserFail(e: String?) {
        onRefreshUserFail(e)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only an SDKActivity host becomes the listener; under any other host, every sdkListener
        // call in this class does nothing.
        if (context is SDKActivity) {
            sdkListener = context
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        sdkListener?.onDialogClose()
    }

    override fun onStart() {
        super.onStart()
        handleSizeContent(activity,dialog)
        // onStart can run again after each stop, and EventBus rejects a second registration of the
        // same subscriber, so registration happens only once; the subscription then lasts until
        // onDestroy, even while the dialog is stopped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Removes the dialog's title bar and lets the window resize when the soft keyboard opens,
        // so input fields in the pages stay visible.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventBusModel) {
        // Only EVENT_CLICK_REGISTER is acted on, moving to the register tab (1); other event keys
        // are ignored.
        if (event.keyEvent == EventBusModel.EVENT_CLICK_REGISTER) {
            requireView().findViewById<ViewPager>(R.id.vpAuth).setCurrentItem(1)
        }
    }
}
