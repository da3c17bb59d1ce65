package online.drasavel.cmnsdk.models

data class ChargeToGameModel(
    val AppKey: String = "",
    val AccessToken: String = "",
    val TransactionID: String = "",
    val PackageID: String = "",
    val OrderIDIAP: String = "",
    val ProductID: String = "",
    val OtherData: String = "",
    val SignatureIAP: String = "",
    val DataReceipt: String = "",
    val OrderID: String = "",
    val ServerID: String = "",
    val ClientOS: String = "",
    val DeviceID: String = "",
    val Time: String = "",
    val Sign: String = "",
)
