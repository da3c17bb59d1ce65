/*
 * Shows a dialog that hosts a SyncAccountFragment and passes the sync outcome either to a
 * refresh-token listener or to the hosting SDKActivity. Callers create it through newInstance,
 * which sets the mode flag and the listener. onAttach takes the activity as the SDK listener, and
 * init then builds the analytics manager and puts the child fragment into the frame. Success and
 * dismissal both check isRefreshTokenToPayment to decide who is told.
 */
package online.drasavel.cmnsdk.modules.auth.views.dialogs

import android.content.Context
import android.content.DialogInterface
import android.widget.FrameLayout

import online.drasavel.cmnsdk.R
import online.drasavel.cmnsdk.base.BaseDialogFragment
import online.drasavel.cmnsdk.models.User
import online.drasavel.cmnsdk.modules.auth.listeners.RefreshTokenListener
import online.drasavel.cmnsdk.modules.auth.listeners.SyncAccountListener
import online.drasavel.cmnsdk.modules.auth.views.fragments.SyncAccountFragment
import online.drasavel.cmnsdk.modules.main.listeners.SDKListener
import online.drasavel.cmnsdk.modules.main.views.SDKActivity
import online.drasavel.cmnsdk.utilities.AnalyticsAppManager
import online.drasavel.cmnsdk.utilities.PhoneUtils
import online.drasavel.cmnsdk.utilities.handleSizeContent

class SyncAccountDialogFragment : BaseDialogFragment(), SyncAccountListener {
    private var sdkListener: SDKListener? = null
    private var analyticsAppManager: AnalyticsAppManager ?= null
    /**
     * Picks who receives results: true sends success and dismissal to refreshTokenListener, false
     * sends them to sdkListener.
     */
    private var isRefreshTokenToPayment: Boolean = false
    private var refreshTokenListener: RefreshTokenListener? = null

    companion object {
        fun newInstance(
            isRefreshTokenToPayment: Boolean = false,
            refreshTokenListener: RefreshTokenListener? = null): SyncAccountDialogFragment {
            val dialog = SyncAccountDialogFragment()
            dialog.isRefreshTokenToPayment = isRefreshTokenToPayment
            dialog.refreshTokenListener = refreshTokenListener
            return dialog
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_fragment_sync_account

    override fun init() {
        // The analytics manager is built only when a context is attached; otherwise it stays null.
        context?.let { context ->
            val deviceId: String = PhoneUtils.getDeviceID(context)
            analyticsAppManager = AnalyticsAppManager(context, deviceId)
        }

        val fragment: SyncAccountFragment = SyncAccountFragment.newInstance()
        // requireView throws if called before the view exists, so init must run after the layout
        // is inflated.
        val flContentSyncAccount: FrameLayout = requireView().findViewById(R.id.fl_content_sync_account)

        replaceFragment(containerViewId = flContentSyncAccount.id, fragment = fragment, addToBackStack = false)
    }

    override fun onCloseClick() {
        sdkListener?.onDialogClose()
    }

    override fun onSyncAccountSuccess(user: User) {
        if (isRefreshTokenToPayment) {
            refreshTokenListener?.onSuccess()
        }

        else {
            sdkListener?.onSyncAccountSuccess(user)
        }
    }

    /**
     * Failures go to sdkListener in both modes, so a refresh-token caller gets no failure callback
     * from here.
     */
    override fun onSyncAccountFail(e: String?) {
        sdkListener?.onSyncAccountFail(e)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Only an SDKActivity host becomes sdkListener; with any other host it stays null and
        // every sdkListener call does nothing.
        if (context is SDKActivity) {
            sdkListener = context
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // In payment mode, dismissal also calls onSuccess rather than a cancel callback; in the
        // other mode the activity gets onSyncAccountNone.
        if (isRefreshTokenToPayment) {
            refreshTokenListener?.onSuccess()
        }

        else {
            sdkListener?.onSyncAccountNone()
        }
    }

    override fun onStart() {
        super.onStart()
        handleSizeContent(activity, dialog)
    }
}
