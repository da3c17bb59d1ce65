/*
 * Builds the SDK's AlertDialog popups through two builders. ShowMessageConfirm makes a title, a
 * message, a confirm button and an optional cancel button, and reports clicks to an EventMessage.
 * ShowPopupCheckUpdate lays out one button per server-sent item in a vertical list and tells an
 * EventPopup whether a link was followed. Both build methods return a dialog that is already
 * showing.
 */
package online.drasavel.cmnsdk.utilities.common

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.LinearLayout
import online.drasavel.cmnsdk.R
import online.drasavel.cmnsdk.models.ButtonCheckUpdateModel

/**
 * The SDK's popups. build() shows them; none can be cancelled, so each ends through a button.
 */
object AppMessage {
    /**
     * Both callbacks have empty defaults, so a listener overrides only the click it cares about.
     */
    interface EventMessage {
        fun onClickCancel() {}
        fun onClickConfirm() {}
    }

    interface EventPopup {
        /**
         * isUpdate is true when the clicked button carried a link.
         */
        fun onClick(isUpdate: Boolean) {}
    }

    class ShowMessageConfirm {
        class Builder(private val activity: Activity) {
            private var title = ""
            private var message = ""
            private var textConfirm = activity.getString(R.string.confirm)
            /**
             * The cancel button shows by default; only setTextCancel(null) removes it.
             */
            private var textCancel: String? = activity.getString(R.string.cancel)
            private var listener: EventMessage? = null

            fun setTitle(title: String) = apply { this.title = title }
            fun setMessage(message: String) = apply { this.message = message }
            fun setTextConfirm(textConfirm: String) = apply { this.textConfirm = textConfirm }

            /**
             * Null leaves the popup with the confirm button alone.
             */
            fun setTextCancel(textCancel: String?) = apply { this.textCancel = textCancel }
            fun setListener(listener: EventMessage) = apply { this.listener = listener }

            fun build(): AlertDialog {
                val builder = AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(textConfirm) { _, _ -> listener?.onClickConfirm() }
                // Without a cancel text no negative button is added, so onClickCancel is never
                // called.
                textCancel?.let { builder.setNegativeButton(it) { _, _ -> listener?.onClickCancel() } }
                // show() both creates and displays the dialog, so the caller receives one that is
                // already on screen.
                return builder.show()
            }
        }
    }

    /**
     * One button per server button: one with a link opens it and counts as the update.
     */
    class ShowPopupCheckUpdate {
        class Builder(private val activity: Activity) {
            private var title = ""
            private var message = ""
            /**
             * Buttons appear in list order, from top to bottom.
             */
            private var buttons: List<ButtonCheckUpdateModel> = emptyList()
            private var listener: EventPopup? = null

            fun setTitle(title: String) = apply { this.title = title }
            fun setMessage(message: String) = apply { this.message = message }
            fun setListButtonAction(buttons: List<ButtonCheckUpdateModel>) = apply { this.buttons = buttons }
            fun setListener(listener: EventPopup) = apply { this.listener = listener }

            fun build(): AlertDialog {
                // The buttons live in this layout, which is set as the dialog's custom view below
                // the message.
                val layout = LinearLayout(activity)
                layout.orientation = LinearLayout.VERTICAL
                // create() is used instead of show() so that the click listeners below can capture
                // the dialog and dismiss it.
                val dialog = AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setView(layout)
                    .setCancelable(false)
                    .create()
                for (item in buttons) {
                    val button = Button(activity)
                    button.text = item.label
                    button.setOnClickListener {
                        // Dismissing first means the popup is gone before the link opens or the
                        // listener runs.
                        dialog.dismiss()
                        // A button with an empty link only closes the popup and reports false.
                        val isUpdate = item.link.isNotEmpty()
                        if (isUpdate) {
                            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(item.link)))
                        }
                        // The listener is called after the link's activity has been started.
                        listener?.onClick(isUpdate)
                    }
                    layout.addView(button)
                }
                // Shown only after every button has been added.
                dialog.show()
                return dialog
            }
        }
    }
}
