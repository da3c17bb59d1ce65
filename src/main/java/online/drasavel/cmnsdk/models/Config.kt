/*
 * Holds a configuration that Gson builds from JSON: a base domain, string fields whose JSON keys
 * name login, registration, token and in-app purchase URLs, an Android key, and several display
 * and environment flags.
 */
package online.drasavel.cmnsdk.models

import com.google.gson.annotations.SerializedName

data class Config(
    @SerializedName("DomainAPI")
    val domainApi: String,
    @SerializedName("URL_Login")
    val urlLogin: String,
    @SerializedName("URL_LoginQuickDevice")
    val urlLoginQuickDevice: String,
    @SerializedName("URL_Register")
    val urlRegister: String,
    @SerializedName("URL_SynQuickDevice")
    val urlSynQuickDevice: String,
    @SerializedName("URL_GetUserToken")
    val urlGetUserToken: String,
    @SerializedName("URL_LogoutToken")
    val urlLogoutToken: String,
    @SerializedName("URL_LostPassword")
    val urlLostPassword: String,
    @SerializedName("URL_FBAccessToken")
    val urlFBAccessToken: String,
    @SerializedName("URL_GGAccessToken")
    val urlGGAccessToken: String,
    @SerializedName("URL_IAP_DefinePackage")
    val urlIAPDefinePackage: String,
    @SerializedName("URL_IAP_CreateTrans")
    val urlIAPCreateTrans: String,
    @SerializedName("URL_IAP_ChargeToGame")
    val urlIAPChargeToGame: String,
    @SerializedName("URL_IAP_Track")
    val urlIAPTrack: String,
    @SerializedName("Android_PKey")
    val androidPKey: String,
    @SerializedName("show_quick_play")
    var isShowQuickPlay: String,
    //login-with FB & GG
    @SerializedName("show_login_with_FB")
    var isShowLoginFB: String,
    @SerializedName("show_login_with_GG")
    var isShowLoginGG: String,
    @SerializedName("environment")
    var environment: String,
)
