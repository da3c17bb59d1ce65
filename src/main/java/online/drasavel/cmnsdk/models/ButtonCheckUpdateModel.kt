/*
 * Gson maps a button's Label and Link, both defaulting to empty strings.
 */
package online.drasavel.cmnsdk.models

import com.google.gson.annotations.SerializedName

data class ButtonCheckUpdateModel(
    @SerializedName("Label") val label: String = "",
    @SerializedName("Link") val link: String = "",
)
