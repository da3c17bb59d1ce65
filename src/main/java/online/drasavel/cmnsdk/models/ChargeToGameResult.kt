/*
 * Holds a charge result that Gson reads, with Package mapped to packages and Amount the only
 * numeric field, a Long.
 */
package online.drasavel.cmnsdk.models

import com.google.gson.annotations.SerializedName

/**
 * A plain class rather than a data class, so there is no generated equals, toString or copy.
 */
class ChargeToGameResult (
    @SerializedName("OrderID") val orderID: String,
    @SerializedName("PackageID") val packageID: String,
    @SerializedName("Package") val packages: String,
    @SerializedName("Amount") val amount: Long,
    @SerializedName("Time") val time: String,
    @SerializedName("TimeSDKServer") val timeSDKServer: String,
    @SerializedName("Other") val other: String,
    @SerializedName("OtherData") val otherData: String
)
