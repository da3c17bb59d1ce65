/*
 * Maps one purchasable package from capitalised JSON keys.
 */
package online.drasavel.cmnsdk.models

import com.google.gson.annotations.SerializedName

/**
 * Money stays a string, exactly as received.
 */
class Package(
    @SerializedName("PackageID") val packageID: String,
    @SerializedName("ProductIDStore") val productIDStore: String,
    @SerializedName("Money") val money: String
)
