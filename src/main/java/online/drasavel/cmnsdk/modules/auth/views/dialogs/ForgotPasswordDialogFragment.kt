/*
 * Shows the forgot-password form inside a dialog and turns the form's callbacks into user
 * feedback: toasts for failures, and for success a one-button popup that closes the dialog. A
 * single handler is shared with the popup helper and is cleared before each popup and on destroy.
 */
package online.drasavel.cmnsdk.modules.auth.views.dialogs

import android.os.Handler
import android.widget.FrameLayout

import online.drasavel.cmnsdk.R
import online.drasavel.cmnsdk.base.BaseDialogFragment
import online.drasavel.cmnsdk.modules.auth.listeners.ForgotPasswordListener
import online.drasavel.cmnsdk.modules.auth.views.fragments.ForgotPasswordFragment
import online.drasavel.cmnsdk.utilities.handleSizeContent
import online.drasavel.cmnsdk.utilities.showPopupMessage

class  ForgotPasswordDialogFragment: BaseDialogFragment(), ForgotPasswordListener {
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment.
     */
    private var handler: Handler = Handler()
    companion object{
        fun newInstance(): ForgotPasswordDialogFragment {
            return ForgotPasswordDialogFragment()
        }
    }

    override fun getLayoutId() = R.layout.dialog_fragment_forgot_password

    override fun init() {
        val fl_content: FrameLayout = requireView().findViewById(R.id.fl_content)
        this.replaceFragment(
            fl_content.id,
            ForgotPasswordFragment.newInstance(),
            false
        )
    }

    override fun onGetConfigFail(e: String?) {
        showToast(e.toString())
    }

    override fun onForgotPasswordSuccess(message: String) {
        // Drops any callbacks still pending on the shared handler before it is handed to the popup
        // helper again.
        handler.removeCallbacksAndMessages(null)
        activity?.let {
            it.showPopupMessage(handler, getString(R.string.notification), message, isOneButton = true) {
                dialog?.dismiss()
            }
        }
    }

    override fun onForgotPasswordFail(message: String) {
        showToast(message)
    }

    override fun onCloseDialog() {
        dialog?.dismiss()
    }

    override fun onStart() {
        super.onStart()
        handleSizeContent(activity,dialog)
    }

    override fun onDestroy() {
        // Removing pending callbacks here keeps queued popup work from running after the fragment
        // is gone.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
