/*
 * Top-level helpers shared by the SDK's screens: a local IP lookup, null-to-empty strings,
 * password field setup, dialog sizing, input checks, and intents that open the dialer or a mail
 * app.
 */
package online.drasavel.cmnsdk.utilities

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.method.PasswordTransformationMethod
import android.util.Patterns
import android.view.WindowManager
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import java.net.Inet4Address
import java.net.NetworkInterface
import online.drasavel.cmnsdk.utilities.common.checkNull

/**
 * The first IPv4 address of an interface other than loopback, or "" when there is none.
 */
fun getLocalIpAddress(): String {
    try {
        for (networkInterface in NetworkInterface.getNetworkInterfaces()) {
            for (address in networkInterface.inetAddresses) {
                // Only the first match counts. The order comes from the enumeration, so when there
                // are several IPv4 interfaces, which one wins is not chosen here.
                if (!address.isLoopbackAddress && address is Inet4Address) {
                    return checkNull(address.hostAddress)
                }
            }
        }
    } catch (e: Exception) {
    }
    // Reached when no address matched or an exception stopped the loop.
    return ""
}

fun getValue(value: String?): String = checkNull(value)

/**
 * The layout's end icon shows or hides the password typed in editText.
 */
fun handleHideShowPassword(layout: TextInputLayout, editText: EditText) {
    // Masking starts on, and the end icon then switches it off and on.
    editText.transformationMethod = PasswordTransformationMethod.getInstance()
    layout.endIconMode = TextInputLayout.END_ICON_PASSWORD_TOGGLE
}

/**
 * Dialogs take 90% of the screen's width.
 */
fun handleSizeContent(activity: Activity?, dialog: Dialog?) {
    activity ?: return
    // A 1080-pixel-wide screen gives a 972-pixel dialog whose height follows its content. A null
    // activity or null dialog does nothing.
    dialog?.window?.setLayout((activity.resources.displayMetrics.widthPixels * 0.9).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
}

fun isEmail(s: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(s).matches()

/**
 * Only digits pass: "0123" passes, while "+84 123" and "" fail. Char.isDigit also accepts digits
 * from other scripts.
 */
fun isPhoneNumber(s: String): Boolean = s.isNotEmpty() && s.all { it.isDigit() }

fun makeCallPhone(context: Context, phone: String) {
    // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
    context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
}

fun sendMail(context: Context, mail: String) {
    // ACTION_SENDTO with a mailto URI is answered by mail apps, with the address already filled
    // in.
    context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$mail")))
}
