package online.drasavel.cmnsdk.models

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Keys are capitalised except "isSyn" and the login answer's fields from "result" on, which must
 * match exactly. BirthDay alone is nullable, and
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
    @SerializedName("isSyn") val isSyn: Int,
    @SerializedName("result") val result: String?,
    @SerializedName("access_token") val access_token: String,
    @SerializedName("msg") val msg: String,
    @SerializedName("errorCode") val errorCode: String?,
    @SerializedName("idLogin") val idLogin: String,
    @SerializedName("code") val code: String?,
    @SerializedName("auspassword") val auspassword: String
)
