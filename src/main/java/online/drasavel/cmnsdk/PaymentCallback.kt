/*
 * Payment callback: success carries a charge result, failure a nullable message.
 */
package online.drasavel.cmnsdk

import online.drasavel.cmnsdk.models.ChargeToGameResult

interface PaymentCallback {
    fun onPaymentSuccess(chargeToGameResult: ChargeToGameResult)
    fun onPaymentFail(e: String?)
}
