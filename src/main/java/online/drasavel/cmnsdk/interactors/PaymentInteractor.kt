/*
 * Sends payment calls as form-encoded POSTs to a caller-supplied URL and returns parsed results
 * through a callback. Each method hands its work to submitSubTask, builds a PostRequest with a
 * shared set of fields, and parses the reply as a JSON object. It then reads the member "r" and
 * delivers the outcome with mainThreadCallback. Success reaches the listener as (result, null).
 * Any Exception thrown by the request, the JSON parsing or Gson reaches it as (null, ex).
 */
package online.drasavel.cmnsdk.interactors

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import online.drasavel.cmnsdk.R
import online.drasavel.cmnsdk.managers.SessionManager
import online.drasavel.cmnsdk.models.ChargeToGameResult
import online.drasavel.cmnsdk.models.Package
import online.drasavel.cmnsdk.models.Transaction
import online.drasavel.cmnsdk.request.PostRequest
import org.json.JSONObject

class PaymentInteractor : BaseInteractor() {

    /**
     * Fetches the package list. Time and sign arrive ready-made from the caller and are sent
     * unchanged, so the caller must compute the signature over the same values it passes here.
     */
    fun getListDefinePackage(context: Context, accessToken: String, deviceID: String,
                             linkAPI: String, time: String, sign: String, clientIP: String, listener: (List<Package>?, Exception?) -> Unit) {
        submitSubTask(Runnable {
            try {
                // SessionManager's CP code is read when the task runs, not when this method is
                // called, so a session change in between is reflected in the request.
                val response = PostRequest(context, linkAPI, "UTF-8")
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addField("AppKey", context.getString(R.string.APP_KEY))
                        .addField("AccessToken", accessToken)
                        .addField("ClientOS",  "android")
                        .addField("DeviceID",  deviceID)
                        .addField("Time",  time)
                        .addField("Sign", sign)
                        .addField("ClientIP", clientIP)
                        .addField("CPCode", SessionManager.getInstance().sessionDataCPCode)
                        .execute()

                // The reply must be a JSON object holding "r". A non-JSON body or a missing "r"
                // throws, and the catch below reports it.
                val json = JSONObject(response)
                // The anonymous TypeToken subclass keeps the full List<Package> type, which
                // erasure would otherwise drop. Without it Gson could not tell it must build
                // Package elements. If "r" holds JSON null, Gson returns null and the listener
                // receives (null, null).
                val packages = Gson().fromJson<List<Package>>(json.getString("r"), object : TypeToken<List<Package>>() {

                }.type)
                mainThreadCallback(Runnable {
                    listener(packages, null)
                })
            } catch (ex: Exception) {
                mainThreadCallback(Runnable {
                    listener(null, ex)
                })
            }
        })
    }

    /**
     * Creates a transaction for one package on one server. The fields are the list call's fields
     * plus PackageID and ServerID.
     */
    fun getCreateTrans(context: Context, accessToken: String, packageID: String, serverID: String, deviceID: String,
                       linkAPI: String, time: String, sign: String, clientIP: String, listener: (Transaction?, Exception?) -> Unit) {
        submitSubTask(Runnable {
            try {
                val response = PostRequest(context, linkAPI, "UTF-8")
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addField("AppKey", context.getString(R.string.APP_KEY))
                        .addField("AccessToken", accessToken)
                        .addField("PackageID", packageID)
                        .addField("ServerID", serverID)
                        .addField("ClientOS",  "android")
                        .addField("DeviceID",  deviceID)
                        .addField("Time",  time)
                        .addField("Sign", sign)
                        .addField("ClientIP", clientIP)
                        .addField("CPCode", SessionManager.getInstance().sessionDataCPCode)
                        .execute()

                val json = JSONObject(response)
                // Transaction is not generic, so passing its class is enough for Gson here, unlike
                // the list case above.
                val transaction = Gson().fromJson(json.getString("r"), Transaction::class.java)
                mainThreadCallback(Runnable {
                    listener(transaction, null)
                })
            } catch (ex: Exception) {
                mainThreadCallback(Runnable {
                    listener(null, ex)
                })
            }
        })
    }

    /**
     * Sends the store purchase details (IAP order id, product id, signature, receipt and extra
     * data) together with the transaction, package, order and server ids. The reply is decoded
     * into a ChargeToGameResult.
     */
    fun getChargeToGame(context: Context, accessToken: String, transactionID: String, packageID: String,
                        orderIDIAP: String, productID: String, signatureIAP: String, dataReceipt: String,
                        orderID: String, serverID: String, deviceID: String, linkAPI: String, time: String, sign: String, otherData: String, clientIP: String, listener: (ChargeToGameResult?, Exception?) -> Unit) {
        submitSubTask(Runnable {
            try {
                // All sixteen values go as form fields alongside the caller's Time and Sign. The
                // signature check, whatever it covers, happens on the server side.
                val response = PostRequest(context, linkAPI, "UTF-8")
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addField("AppKey", context.getString(R.string.APP_KEY))
                        .addField("AccessToken", accessToken)
                        .addField("TransactionID", transactionID)
                        .addField("PackageID", packageID)
                        .addField("OrderIDIAP", orderIDIAP)
                        .addField("ProductID", productID)
                        .addField("OtherData", otherData)
                        .addField("SignatureIAP", signatureIAP)
                        .addField("DataReceipt", dataReceipt)
                        .addField("OrderID", orderID)
                        .addField("ServerID", serverID)
                        .addField("ClientOS", "android")
                        .addField("DeviceID", deviceID)
                        .addField("ClientIP", clientIP)
                        .addField("Time", time)
                        .addField("Sign", sign)
                        .addField("CPCode", SessionManager.getInstance().sessionDataCPCode)
                        .execute()

                val json = JSONObject(response)
                val chargeToGameResult = Gson().fromJson(json.getString("r"), ChargeToGameResult::class.java)
                mainThreadCallback(Runnable {
                    listener(chargeToGameResult, null)
                })
            } catch (ex: Exception) {
                mainThreadCallback(Runnable {
                    listener(null, ex)
                })
            }
        })
    }

    /**
     * Unlike the other three calls, this one sends no AccessToken. It posts only the opaque data
     * string plus the device, client and signing fields.
     */
    fun postIAPTrack(context: Context, deviceID: String, clientIP: String, time: String,
                     sign: String, linkAPI: String, data: String, listener: (String?, Exception?) -> Unit) {
        submitSubTask(Runnable {
            try {
                val response = PostRequest(context, linkAPI, "UTF-8")
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addField("AppKey", context.getString(R.string.APP_KEY))
                        .addField("Data", data)
                        .addField("DeviceID", deviceID)
                        .addField("ClientOS", "android")
                        .addField("ClientIP", clientIP)
                        .addField("Time", time)
                        .addField("Sign", sign)
                        .addField("CPCode", SessionManager.getInstance().sessionDataCPCode)
                        .execute()

                val json = JSONObject(response)
                // The value of "r" is returned as a raw string with no Gson decoding. A missing
                // "r" still throws and is reported as an error.
                val result = json.getString("r")
                mainThreadCallback(Runnable {
                    listener(result, null)
                })
            } catch (ex: Exception) {
                mainThreadCallback(Runnable {
                    listener(null, ex)
                })
            }
        })
    }
}
