package online.drasavel.cmnsdk.utilities

import android.app.Activity
import android.app.AlertDialog
import android.os.Handler
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import online.drasavel.cmnsdk.R
import online.drasavel.cmnsdk.utilities.common.checkNull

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
    val builder = AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setCancelable(isCancelable)
        .setPositiveButton(textConfirm) { _, _ -> handler.post { onConfirm() } }
    if (!isOneButton) {
        builder.setNegativeButton(getString(R.string.cancel), null)
    }
    builder.show()
}
