/*
 * Wraps three interactors behind callback-style methods: each public method passes its arguments
 * straight through to one interactor call and relays the outcome. Every relay applies the same
 * rule: a non-null result is delivered with a null error, otherwise the result slot is null and
 * the interactor's error, which may itself be null, is passed on. The only state kept is the three
 * interactor instances created with the presenter, so calls need no particular order.
 */
package online.drasavel.cmnsdk.modules.main.presenters

import android.content.Context

import online.drasavel.cmnsdk.base.BasePresenter
import online.drasavel.cmnsdk.interactors.ConfigInteractor
import online.drasavel.cmnsdk.interactors.PaymentInteractor
import online.drasavel.cmnsdk.interactors.UserInteractor
import online.drasavel.cmnsdk.models.ChargeToGameResult
import online.drasavel.cmnsdk.models.Config
import online.drasavel.cmnsdk.models.Package
import online.drasavel.cmnsdk.models.Transaction
import online.drasavel.cmnsdk.models.User

class SDKPresenter : BasePresenter() {
    /**
     * Serves the package listing, transaction creation, charge-to-game and IAP tracking calls
     * below.
     */
    private val paymentInteractor = PaymentInteractor()
    private val configInteractor = ConfigInteractor()
    private val userInteractor = UserInteractor()


    //Get Config
    fun getConfig(context: Context, time: String, sign: String, clientIP: String, listener: (result: Config?, error: Exception?) -> Unit) {
        // Example: a present result gives listener(config, null); a null result with an error
        // gives listener(null, error).
        configInteractor.getConfig(context, time, sign, clientIP) { result, error ->
            if (result != null) {
                listener.invoke(result, null)
            } else {
                listener.invoke(null, error)
            }
        }
    }

    //GET USER BY ACCESS TOKEN
    fun getUserByAccessToken(context: Context, accessToken: String, linkAPI: String, time: String, sign: String, clientIP: String, listener: (result: User?, error: Exception?) -> Unit) {
        // Arguments reach the interactor in the same order as received; the presenter adds no
        // checks on the token or signature.
        userInteractor.getUserByAccessToken(context, accessToken, linkAPI, time, sign, clientIP) { result, error ->
            if (result != null) {
                listener.invoke(result, null)
            } else {
                listener.invoke(null, error)
            }
        }
    }


    //Get List Package
    fun getListDefinePackage(context: Context, accessToken: String, deviceID: String, linkAPI: String, time: String, sign: String, clientIP: String, listener: (result: List<Package>?, error: Exception?) -> Unit) {
        // An empty list is non-null, so it is passed on as a success with a null error.
        paymentInteractor.getListDefinePackage(context, accessToken, deviceID, linkAPI, time, sign, clientIP) { result, error ->
            if (result != null) {
                listener.invoke(result, null)
            } else {
                listener.invoke(null, error)
            }
        }
    }

    //Genarate Transaction
    fun getCreateTrans(context: Context, accessToken: String, packageID: String, serverID: String, deviceID: String, linkAPI: String, time: String, sign: String, clientIP: String, listener: (result: Transaction?, error: Exception?) -> Unit) {
        // If the interactor reports neither a transaction nor an error, the listener receives
        // (null, null), which is neither a success nor an error.
        paymentInteractor.getCreateTrans(context, accessToken, packageID, serverID, deviceID, linkAPI, time, sign, clientIP) { result, error ->
            if (result != null) {
                listener.invoke(result, null)
            } else {
                listener.invoke(null, error)
            }
        }
    }

    fun getChargeToGame(context: Context, accessToken: String,
                        transactionID: String, packageID: String,
                        orderIDIAP: String, productID: String,
                        signatureIAP: String, dataReceipt: String,
                        orderID: String, serverID: String,
                        deviceID: String, linkAPI: String,
                        time: String, sign: String,
                        otherData: String, clientIP: String,
                        listener: (result: ChargeToGameResult?, error: Exception?) -> Unit) {
        // Parameters are forwarded positionally, so this long string list must keep the
        // interactor's order; swapping two same-typed strings such as orderID and orderIDIAP would
        // compile but send the wrong values.
        paymentInteractor.getChargeToGame(context, accessToken,
                transactionID, packageID,
                orderIDIAP, productID,
                signatureIAP, dataReceipt,
                orderID, serverID,
                deviceID, linkAPI,
                time, sign,
                otherData, clientIP,
                { result, error ->
                    if (result != null) {
                        listener.invoke(result, null)
                    } else {
                        listener.invoke(null, error)
                    }
                })
    }

    fun postIAPTrack(context: Context, deviceID: String, clientIP: String, time: String, sign: String, linkAPI: String, data: String, listener: (result: String?, error: Exception?) -> Unit) {
        // Parameter order here (deviceID, clientIP, time, sign, linkAPI, data) differs from the
        // other methods and is passed to the interactor unchanged.
        paymentInteractor.postIAPTrack(context, deviceID, clientIP, time, sign, linkAPI, data) { result, error ->
            if (result != null) {
                listener.invoke(result, null)
            } else {
                listener.invoke(null, error)
            }
        }
    }
}
