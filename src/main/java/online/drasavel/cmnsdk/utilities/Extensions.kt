/*
 * Receiver forms of the shared helpers: null-to-empty strings, the password toggle, and a popup
 * whose confirm runs a callback through a Handler. AppMessage builds every popup as
 * non-cancelable, but the setCancelable call made after build() overrides that, so isCancelable
 * true lets the back key dismiss the popup.
 */
package online.drasavel.cmnsdk.utilities

import android.app.Activity
import android.os.Handler
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import online.drasavel.cmnsdk.R
import online.drasavel.cmnsdk.utilities.common.AppMessage
import online.drasavel.cmnsdk.utilities.common.checkNull
import online.drasavel.cmnsdk.utilities.common.showMessage
import online.drasavel.cmnsdk.utilities.common.showMessageConfirm

/**
 * A null receiver gives "".
 */
fun String?.getValue(): String = checkNull(this)

fun TextInputLayout.handleHideShowPassword(editText: EditText) = handleHideShowPassword(this, editText)

/**
 * A message popup; confirming it posts onConfirm to handler, so a cleared handler drops it. With
 * isOneButton false a cancel button only closes the popup.
 */
fun Activity.showPopupMessage(
    handler: Handler,
    title: String,
    message: String,
    textConfirm: String = getString(R.string.confirm),
    isCancelable: Boolean = false,
    isOneButton: Boolean = true,
    onConfirm: () -> Unit
) {
    (if (isOneButton) showMessage(this) else showMessageConfirm(this))
        .setTitle(title)
        .setMessage(message)
        .setTextConfirm(textConfirm)
        .setListener(object : AppMessage.EventMessage {
            override fun onClickConfirm() {
                // Posting instead of calling means onConfirm runs later, on the handler's thread,
                // after the click handling has returned.
                handler.post { onConfirm() }
            }
        })
        .build()
        .setCancelable(isCancelable)
}
