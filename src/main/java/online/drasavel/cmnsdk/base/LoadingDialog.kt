/*
 * Full-screen dialog showing the progress layout on a transparent window background.
 */
package online.drasavel.cmnsdk.base

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window

import online.drasavel.cmnsdk.R

class LoadingDialog(context: Context) : Dialog(context, android.R.style.Theme_Black_NoTitleBar) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE) // no header
        setContentView(R.layout.progress_dialog)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // This blocks the back key, and the next line blocks outside touches, so only code can
        // dismiss it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }
}
