package online.drasavel.cmnsdk.models

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Keys are capitalised except "isSyn", which must match exactly. BirthDay alone is nullable, and
 * Gender and isSyn are numbers.
 */
data class User(
    @SerializedName("UserID") val userId: String,
    @SerializedName("UserName") val userName: String,
    @SerializedName("Email") val email: String,
    @SerializedName("DisplayName") val displayName: String,
    @SerializedName("Avatar") val avatar: String,
    @SerializedName("BirthDay") val birthDay: Date?,
    @SerializedName("Gender") val gender: Int,
    @SerializedName("PrimaryMobile") val primaryMobile: String,
    @SerializedName("AccessToken") val accessToken: String,
    @SerializedName("Address") val address: String,
    @SerializedName("FBID") val fbId: String,
    @SerializedName("isSyn") val isSyn: Int
)
