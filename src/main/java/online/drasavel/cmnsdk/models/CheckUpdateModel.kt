/*
 * Gson maps a description, a list of Label/Link buttons and an integer isShow flag, defaulting to
 * empty or 0.
 */
package online.drasavel.cmnsdk.models

import com.google.gson.annotations.SerializedName

data class CheckUpdateModel(
    @SerializedName("Button") val button: List<ButtonCheckUpdateModel> = emptyList(),
    @SerializedName("Desc") val desc: String = "",
    @SerializedName("isShow") val isShow: Int = 0,
)
