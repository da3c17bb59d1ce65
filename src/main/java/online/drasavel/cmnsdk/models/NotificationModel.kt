/*
 * Carries one notification decoded by Gson, with optional dialog text.
 */
package online.drasavel.cmnsdk.models

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so Kotlin also generates a no-argument constructor; the dialog keys
 * are read in snake_case.
 */
data class NotificationModel(
    val id: Int = 0,
    val title: String = "",
    val content: String = "",
    @SerializedName("is_show_dialog")
    val isShowDialog: Boolean = false,
    @SerializedName("is_dialog_message")
    val isDialogMessage: Boolean = false,
    @SerializedName("title_dialog")
    val titleDialog: String = "",
    @SerializedName("message_dialog")
    val messageDialog: String = ""
)
