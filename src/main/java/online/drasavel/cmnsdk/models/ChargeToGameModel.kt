/*
 * Carries a charge request's fields, which Gson writes under the @SerializedName keys; several
 * keys differ from the property names, e.g. productIDStore is ProductID, dataReceiptIAP is
 * DataReceipt, client is ClientOS, dateTime is Time and hashCode is Sign.
 */
package online.drasavel.cmnsdk.models

import com.google.gson.annotations.SerializedName

/**
 * All fifteen fields are strings defaulting to empty.
 */
data class ChargeToGameModel(
    @SerializedName("AppKey") val appKey: String = "",
    @SerializedName("AccessToken") val accessToken: String = "",
    @SerializedName("TransactionID") val transactionID: String = "",
    @SerializedName("PackageID") val packageID: String = "",
    @SerializedName("OrderIDIAP") val orderIDIAP: String = "",
    @SerializedName("ProductID") val productIDStore: String = "",
    @SerializedName("OtherData") val otherData: String = "",
    @SerializedName("SignatureIAP") val signatureIAP: String = "",
    @SerializedName("DataReceipt") val dataReceiptIAP: String = "",
    @SerializedName("OrderID") val orderID: String = "",
    @SerializedName("ServerID") val serverID: String = "",
    @SerializedName("ClientOS") val client: String = "",
    @SerializedName("DeviceID") val deviceID: String = "",
    @SerializedName("Time") val dateTime: String = "",
    @SerializedName("Sign") val hashCode: String = "",
)
