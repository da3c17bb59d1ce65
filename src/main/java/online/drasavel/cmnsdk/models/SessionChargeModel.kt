/*
 * Groups the identifiers of one charge session; each defaults to an empty string, so any subset
 * can be set.
 */
package online.drasavel.cmnsdk.models

data class SessionChargeModel(
    val packageId: String = "",
    val serverId: String = "",
    val accessToken: String = "",
    val transactionId: String = "",
    val productID: String = "",
    val otherData: String = "",
    val orderId: String = ""
)
