/*
 * Pairs a transaction with its package, read from capitalised JSON keys.
 */
package online.drasavel.cmnsdk.models

import com.google.gson.annotations.SerializedName

class Transaction(
    @SerializedName("TransactionID") val transactionID: String,
    @SerializedName("PackageID") val packageID: String
)
