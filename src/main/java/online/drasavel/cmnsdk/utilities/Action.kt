/*
 * Action identifiers for the SDK's login and payment flows.
 */
package online.drasavel.cmnsdk.utilities

object Action {
    const val LOGIN = "sdk-login"
    const val PAYMENT = "sdk-payment"
}
