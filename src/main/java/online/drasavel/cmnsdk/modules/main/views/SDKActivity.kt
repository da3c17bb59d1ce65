/*
 * Runs the SDK's login and in-app payment flows in one screen, chosen by the type extra set by the
 * static start helpers. A payment goes through a fixed chain of steps: load or fetch the server
 * config, start Google Play billing, find the store product for the requested package, create a
 * server transaction, launch the store purchase, then report the receipt to the game server. Each
 * step starts the next from its presenter callback, and the steps share state through mutable
 * fields filled by handlePayment. Every failure ends in a failure callback on SDKManager and
 * finishes the activity. Login, register and sync results come back through the SDKListener
 * overrides, which notify SDKManager.authCallback.
 */
package online.drasavel.cmnsdk.modules.main.views

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.util.Log

import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.google.gson.Gson

import java.util.Date

import online.drasavel.cmnsdk.R
import online.drasavel.cmnsdk.SDKManager
import online.drasavel.cmnsdk.base.BaseActivity
import online.drasavel.cmnsdk.managers.SessionDataCharge
import online.drasavel.cmnsdk.managers.SessionManager
import online.drasavel.cmnsdk.managers.UserManager
import online.drasavel.cmnsdk.models.ChargeToGameModel
import online.drasavel.cmnsdk.models.ChargeToGameResult
import online.drasavel.cmnsdk.models.Config
import online.drasavel.cmnsdk.models.SessionChargeModel
import online.drasavel.cmnsdk.models.User
import online.drasavel.cmnsdk.modules.auth.listeners.RefreshTokenListener
import online.drasavel.cmnsdk.modules.auth.views.dialogs.AuthDialogFragment
import online.drasavel.cmnsdk.modules.auth.views.dialogs.SyncAccountDialogFragment
import online.drasavel.cmnsdk.modules.main.listeners.SDKListener
import online.drasavel.cmnsdk.modules.main.presenters.SDKPresenter
import online.drasavel.cmnsdk.utilities.Action
import online.drasavel.cmnsdk.utilities.AdjustUtils
import online.drasavel.cmnsdk.utilities.AnalyticsAppManager
import online.drasavel.cmnsdk.utilities.DateTimeUtils
import online.drasavel.cmnsdk.utilities.HashUtils
import online.drasavel.cmnsdk.utilities.PhoneUtils
import online.drasavel.cmnsdk.utilities.getLocalIpAddress
import online.drasavel.cmnsdk.utilities.getValue
import online.drasavel.cmnsdk.utilities.showPopupMessage
import online.drasavel.cmnsdk.utilities.common.checkNull

/**
 * Hosts the auth dialogs and the payment chain. Its fields hold the state of one payment attempt
 * while the asynchronous steps run.
 */
class SDKActivity : BaseActivity<SDKPresenter>(), SDKListener {

    /**
     * Server config that supplies the API domain, the endpoint paths and the billing public key.
     * It comes from UserManager or from a fresh getConfig call, and most network steps do nothing
     * while it is null.
     */
    private var config: Config? = null
    /**
     * Kept so that a repeated login start can dismiss the dialog already shown before a new one is
     * opened.
     */
    private var authDialogFragment: AuthDialogFragment? = null
    private lateinit var userManager: UserManager
    private lateinit var analyticsAppManager: AnalyticsAppManager

    /**
     * Read from the intent in init and compared against Action.PAYMENT and Action.LOGIN, so
     * callers must pass one of those values.
     */
    private var type: String? = null

    companion object {
        const val TYPE = "type"
        /**
         * The two TYPE_GET_CONFIG values are never intent types. They only tell getConfig which
         * step to run once the config has arrived.
         */
        const val TYPE_GET_CONFIG_PAYMENT = "type-get-config-payment"
        const val TYPE_GET_CONFIG_CHECK_TOKEN = "type-get-config-check-token"
        const val EXTRA_PACKAGE = "package-id"
        const val EXTRA_ORDER = "order-id"
        const val EXTRA_SERVER = "server-id"
        const val EXTRA_OTHER_DATA = "other-data"

        fun start(context: Context, type: String) {
            val intent = Intent(context, SDKActivity::class.java)
            intent.putExtra(TYPE, type)
            context.startActivity(intent)
        }

        /**
         * Payment entry point. The package, order and server ids are read back in handlePayment,
         * and otherData may be null.
         */
        fun start(context: Context, type: String, packageId: String, orderId: String, serverId: String, otherData: String? = null) {
            val intent = Intent(context, SDKActivity::class.java)
            intent.putExtra(TYPE, type)
            intent.putExtra(EXTRA_PACKAGE, packageId)
            intent.putExtra(EXTRA_ORDER, orderId)
            intent.putExtra(EXTRA_SERVER, serverId)
            intent.putExtra(EXTRA_OTHER_DATA, otherData)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_sdk
    }

    override fun providePresenter(): SDKPresenter {
        return SDKPresenter()
    }

    /**
     * Analytics and user managers are created before the type switch because both flows and all
     * listener callbacks use them.
     */
    override fun init() {
        analyticsAppManager = AnalyticsAppManager(this, PhoneUtils.getDeviceID(this))
        userManager = UserManager(this)
        intent?.let {
            type = it.getStringExtra(TYPE)
        }
        // Only the payment and login actions start a flow. A missing or other type does nothing
        // here.
        when (type) {
            Action.PAYMENT -> {
                if (PhoneUtils.isNetworkConnected(baseContext)) {
                    if (!userManager.isLogged()) {
                        // A user who is not logged in gets the auth dialog. No payment runs from
                        // init in that case.
                        AuthDialogFragment.newInstance().show(supportFragmentManager, "")
                    } else {
                        handlePayment()
                    }
                } else {
                    handlePaymentFailed(getString(R.string.not_connect_internet))
                }
            }
            Action.LOGIN -> {
                // Dismisses any earlier dialog so that only one auth dialog is shown.
                authDialogFragment?.dismiss()
                authDialogFragment = AuthDialogFragment.newInstance()
                authDialogFragment?.show(supportFragmentManager, "")
            }
            else -> {}
        }
    }

    /**
     * Per-payment state set by handlePayment and read by the later steps. deviceId and dateTime
     * start empty, and getChargeToGame refills them if they are still empty.
     */
    private var packageId: String? = null
    private var orderId: String? = null
    private var serverId: String? = null
    private var otherData: String? = null
    private var accessToken: String? = null
    private var deviceId: String = ""
    /**
     * Numeric timestamp that is sent with each request and fed into its hash. It is reused across
     * the chain, so a request and its signature must use the same value.
     */
    private var dateTime: String = ""

    /**
     * Loads the payment parameters and the current credentials, then goes on with the cached
     * config or fetches it first. Calling it again, for example after a token refresh or sync,
     * restarts the chain with a new timestamp.
     */
    internal fun handlePayment() {
        intent?.let {
            packageId = it.getStringExtra(EXTRA_PACKAGE)
            orderId = it.getStringExtra(EXTRA_ORDER)
            serverId = it.getStringExtra(EXTRA_SERVER)
            otherData = it.getStringExtra(EXTRA_OTHER_DATA)
        }
        dateTime = DateTimeUtils.formatTimeToNumber(Date())
        deviceId = PhoneUtils.getDeviceID(this)
        accessToken = userManager.getUser()?.accessToken

        config = userManager.getConfig()

        if (config != null) {
            // Billing init is asynchronous and is not awaited here. The purchase can only launch
            // if onBillingInitialized has set readyPurchase by the time the transaction is
            // created.
            initBillingInApp()
            getListDefinePackage()
        } else {
            getConfig(TYPE_GET_CONFIG_PAYMENT)
        }
    }

    /**
     * Accepts a null message and falls back to the generic payment_fail string for analytics, the
     * toast and the callback. It then closes the screen.
     */
    internal fun handlePaymentFailed(message: String?) {
        AdjustUtils.adjustTrackEvent(getString(R.string.ADJUST_EVENT_TOKEN_PAYMENT_FAILED))
        val userId = userManager.getUser()?.userId
        analyticsAppManager.setEventPaymentFailed(userId.checkNull(),message ?: getString(R.string.payment_fail))
        showToast(message ?: getString(R.string.payment_fail))
        SDKManager.paymentCallback?.onPaymentFail(message)
        finish()
    }

    /**
     * Checks the stored access token against the server. It does nothing when there is no user,
     * the user is not logged in or config is null. It is only reached from getConfig with
     * TYPE_GET_CONFIG_CHECK_TOKEN, after config has been set.
     */
    private fun checkTokenUser() {
        baseContext?.let { context ->
            userManager.getUser()?.let { user ->
                if (userManager.isLogged()) {
                    dateTime = DateTimeUtils.formatTimeToNumber(Date())
                    config?.let {
                        showLoading()
                        presenter.getUserByAccessToken(context,
                            user.accessToken,
                            it.domainApi + "/" + it.urlGetUserToken,
                            dateTime,
                            HashUtils.getHashCodeGetUser(baseContext, user.accessToken, dateTime),
                            getLocalIpAddress()) { user, error ->
                            hideLoading()
                            // The callback's user shadows the outer one. A returned user means the
                            // token is still valid, and that fresh copy replaces the stored user.
                            if (user != null) {
                                userManager.storeUser(user)
                                // A play-now login whose account is not synced (isSyn == 0) must
                                // finish the sync dialog before payment is retried.
                                if (userManager.getLoginPlayNowStatus() && user.isSyn == 0) {
                                    SyncAccountDialogFragment.newInstance(true, object : RefreshTokenListener {
                                        override fun onSuccess() {
                                            handlePayment()
                                        }

                                        override fun onFailed(message: String?) {
                                            handlePaymentFailed(message)
                                        }
                                    }).show(supportFragmentManager, "")
                                } else {
                                    handlePayment()
                                }
                            } else {
                                // A null user is treated as an expired token. Re-authentication
                                // through the dialog then either retries the payment or fails it.
                                showToast(getString(R.string.access_token_expired))
                                AuthDialogFragment.newInstance(true, object : RefreshTokenListener {
                                    override fun onSuccess() {
                                        handlePayment()
                                    }

                                    override fun onFailed(message: String?) {
                                        handlePaymentFailed(message)
                                    }
                                }).show(supportFragmentManager, "")
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches the config, caches it in memory and in UserManager, and then runs the follow-up step
     * chosen by typeGetConfig. An unknown type behaves like a payment. No network, or a null
     * config, fails the payment.
     */
    private fun getConfig(typeGetConfig: String) {
        if(PhoneUtils.isNetworkConnected(this)) {
            presenter.getConfig(this, dateTime, HashUtils.getHashCodeConfig(baseContext, dateTime), getLocalIpAddress(),) { config, error ->
                if(config != null) {
                    this.config = config
                    userManager.storeConfig(config)
                    when(typeGetConfig) {
                        TYPE_GET_CONFIG_PAYMENT -> {
                            initBillingInApp()
                            getListDefinePackage()
                        }
                        TYPE_GET_CONFIG_CHECK_TOKEN -> {
                            checkTokenUser()
                        }
                        else -> {
                            initBillingInApp()
                            getListDefinePackage()
                        }
                    }
                } else {
                    handlePaymentFailed(error?.message)
                }
            }
        } else {
            handlePaymentFailed(getString(R.string.not_connect_internet))
        }
    }

    /**
     * Created by initBillingInApp, released in onDestroy and consulted in onActivityResult.
     */
    private var bp: BillingProcessor? = null
    /**
     * Set only by onBillingInitialized, and read by getBillingInAppStore to decide whether a
     * purchase can launch.
     */
    private var readyPurchase = false
    private fun initBillingInApp() {
        // Uses the public key from the config. With a null config the key passed is null.
        bp = BillingProcessor(this, config?.androidPKey, object : BillingProcessor.IBillingHandler {
            override fun onBillingInitialized() {
                readyPurchase = true
            }

            override fun onProductPurchased(productId: String, details: TransactionDetails?) {
                // Consumes the product right away so that the same package can be bought again in
                // a later payment.
                bp?.consumePurchase(productId)
                // Only ordinal 0, the first constant of the library's purchase-state enum, leads
                // to a charge. Any other state, or a null anywhere in the details chain, is
                // reported as a failed payment.
                when (details?.purchaseInfo?.purchaseData?.purchaseState?.ordinal) {
                    0 -> {
                        // Passes the raw purchase data, the store's order id and the signature to
                        // the server as the receipt.
                        getChargeToGame(details!!.purchaseInfo.responseData, details.purchaseInfo.purchaseData.orderId, details.purchaseInfo.signature)
                    }
                    else -> {
                        onPaymentFail(getString(R.string.payment_fail))
                    }
                }
            }

            override fun onBillingError(errorCode: Int, error: Throwable?) {
                onPaymentFail(getString(R.string.payment_fail))
            }

            override fun onPurchaseHistoryRestored() {
                Log.d("[SDK_LOG_DEBUG]", "onPurchaseHistoryRestored")
            }
        })
    }

    /**
     * Looks up which store product matches the requested package. For example, with list
     * [{packageID "A"}, {packageID "B"}] and packageId "B", productID becomes B's productIDStore
     * and transaction creation starts. If nothing matches, no_matching_packages_found is reported.
     */
    private fun getListDefinePackage() {
        if (PhoneUtils.isNetworkConnected(this)) {
            config?.let { config ->
                presenter.getListDefinePackage(this,
                    accessToken.getValue(),
                    deviceId,
                    config.domainApi + "/" + config.urlIAPDefinePackage,
                    dateTime,
                    HashUtils.getHashCodeGetListDefinePackage(baseContext, accessToken.getValue(), dateTime),
                    getLocalIpAddress()
                ) { list, error ->
                    if (list != null) {
                        var isError = true
                        for (item in list) {
                            if (item.packageID == packageId) {
                                isError = false
                                productID = item.productIDStore
                                getCreateTrans()
                                // Stops at the first match, so a duplicate packageID later in the
                                // list is ignored.
                                break
                            }
                        }
                        if (isError) {
                            onPaymentFail(getString(R.string.no_matching_packages_found))
                        }
                    } else {
                        onPaymentFail(error?.message.getValue())
                    }
                }
            }
        } else {
            onPaymentFail(getString(R.string.not_connect_internet))
        }
    }


    private var productID: String? = null
    private var transactionId: String? = null
    /**
     * Asks the server to open a transaction for the package and server. Unlike the other steps it
     * has no network check, and it does nothing if config is null.
     */
    private fun getCreateTrans() {
        config?.let { config ->
            presenter.getCreateTrans(this,
                accessToken.getValue(),
                packageId.getValue(),
                serverId.getValue(),
                deviceId,
                config.domainApi + "/" + config.urlIAPCreateTrans,
                dateTime,
                HashUtils.getHashCodeGetCreateTrans(baseContext, accessToken.getValue(), packageId.getValue(), deviceId, dateTime),
                getLocalIpAddress()
            ) { transaction, error ->
                if (transaction != null) {
                    transactionId = transaction.transactionID
                    // Saves the whole payment context in the shared session holder, so
                    // getChargeToGame can rebuild it if this activity's fields are empty when the
                    // purchase result arrives.
                    SessionDataCharge.getInstance().sessionDataCharge = SessionChargeModel(
                        accessToken =  accessToken.checkNull(),
                        packageId = packageId.checkNull(),
                        serverId = serverId.checkNull(),
                        otherData = otherData.checkNull(),
                        transactionId = transactionId.checkNull(),
                        productID = productID.checkNull(),
                        orderId = orderId.checkNull()
                    )
                    getBillingInAppStore()
                } else {
                    onPaymentFail(error?.message.getValue())
                }
            }
        }
    }

    /**
     * Launches the store purchase for productID. If billing has not finished initializing, the
     * payment fails with a generic error instead of waiting.
     */
    private fun getBillingInAppStore() {
        if (readyPurchase) {
            // Consumes any owned copy first, since an unconsumed product cannot be bought again.
            bp?.consumePurchase(productID)
            bp?.purchase(this, productID)
        } else {
            onPaymentFail(getString(R.string.there_was_an_error))
        }
    }

    /**
     * Builds the charge request from the activity fields, or from the stored session snapshot, and
     * sends it to the game server. The request is queued in SessionManager before sending and
     * removed only on success, so a failed charge stays queued.
     */
    private fun getChargeToGame(dataReceipt: String, orderIDIAP: String, signatureIAP: String) {
        var accessTokenTemp = accessToken.checkNull()
        var transactionIdTemp = transactionId.checkNull()
        var packageIdTemp = packageId.checkNull()
        var productIDTemp = productID.checkNull()
        var orderIdTemp = orderId.checkNull()
        var serverIdTemp = serverId.checkNull()
        var otherDataTemp = otherData.checkNull()

        if (dateTime.isEmpty()) {
            dateTime = DateTimeUtils.formatTimeToNumber(Date())
        }
        if (deviceId.isEmpty()) {
            deviceId = PhoneUtils.getDeviceID(this)
        }
        // Fall back to the charge data stored in the session
        if (transactionIdTemp.isEmpty() || orderIdTemp.isEmpty() || packageIdTemp.isEmpty()) {
            accessTokenTemp = SessionDataCharge.getInstance().sessionDataCharge.accessToken.checkNull()
            transactionIdTemp = SessionDataCharge.getInstance().sessionDataCharge.transactionId.checkNull()
            packageIdTemp = SessionDataCharge.getInstance().sessionDataCharge.packageId.checkNull()
            productIDTemp = SessionDataCharge.getInstance().sessionDataCharge.productID.checkNull()
            orderIdTemp = SessionDataCharge.getInstance().sessionDataCharge.orderId.checkNull()
            serverIdTemp = SessionDataCharge.getInstance().sessionDataCharge.serverId.checkNull()
            otherDataTemp = SessionDataCharge.getInstance().sessionDataCharge.otherData.checkNull()
        }

        // This queued copy carries the same hash as the live request below. The hash covers only
        // accessToken, orderId, orderIDIAP, productId and dateTime.
        val chargeToGameModel = ChargeToGameModel(
            appKey = baseContext.getString(R.string.APP_KEY),
            accessToken =  accessTokenTemp,
            transactionID = transactionIdTemp,
            packageID = packageIdTemp,
            orderIDIAP = orderIDIAP.getValue(),
            productIDStore = productIDTemp,
            otherData = otherDataTemp,
            signatureIAP = signatureIAP.getValue(),
            dataReceiptIAP = dataReceipt.getValue(),
            orderID = orderIdTemp,
            serverID = serverIdTemp,
            client = "android",
            deviceID = deviceId,
            dateTime = dateTime,
            hashCode = HashUtils.getHashCodeGetChargeToGame(
                baseContext,
                accessToken = accessTokenTemp,
                orderId = orderIdTemp,
                orderIDIAP = orderIDIAP,
                productId = productIDTemp,
                dateTime = dateTime
            )
        )
        // Added before the network call so the receipt is still on record if the request fails.
        SessionManager.getInstance().handleAddItemChargeToGame(chargeToGameModel)
        config?.let { config ->
            presenter.getChargeToGame(
                this,
                accessToken = accessTokenTemp,
                transactionID = transactionIdTemp,
                packageID = packageIdTemp,
                orderIDIAP = orderIDIAP.getValue(),
                productID = productIDTemp,
                signatureIAP = signatureIAP.getValue(),
                dataReceipt = dataReceipt.getValue(),
                orderID = orderIdTemp,
                serverID = serverIdTemp,
                deviceID = deviceId,
                linkAPI = config.domainApi + "/" + config.urlIAPChargeToGame,
                time = dateTime,
                sign = HashUtils.getHashCodeGetChargeToGame(
                    baseContext,
                    accessToken = accessTokenTemp,
                    orderId = orderIdTemp,
                    orderIDIAP = orderIDIAP,
                    productId = productIDTemp,
                    dateTime = dateTime
                ),
                otherData = otherDataTemp,
                clientIP = getLocalIpAddress()
            ) { chargeToGameResult, error ->
                if (chargeToGameResult != null) {
                    // Removes the queued entry by the orderID the server returns, which must match
                    // the queued orderID for the entry to be removed.
                    SessionManager.getInstance().handleDeleteItemChargeToGame(chargeToGameResult.orderID)
                    onPaymentSuccess(chargeToGameResult)
                } else {
                    onPaymentFail(error?.message.getValue())
                }
            }
        }
    }

    /**
     * Sends IAP tracking data. A given item goes as a one-element JSON list, otherwise the whole
     * SessionManager charge queue is sent. It overwrites the shared dateTime with a fresh
     * timestamp for its own signature.
     */
    private fun postIAPTrack(clientIP: String, itemChargeToGame: ChargeToGameModel? = null) {
        dateTime = DateTimeUtils.formatTimeToNumber(Date())
        config?.let { config ->
            presenter.postIAPTrack(
                this,
                deviceID = deviceId,
                clientIP = clientIP,
                time = dateTime,
                sign = HashUtils.getHashCodeIAPTrack(baseContext, deviceId, "android", clientIP, dateTime),
                linkAPI = config.domainApi + "/" + config.urlIAPTrack,
                data = itemChargeToGame?.let { Gson().toJson(listOf(it)) } ?: Gson().toJson(SessionManager.getInstance().sessionChargeToGame)
            ) { result, error ->
                if (result != null) {
                    // With no item the orderID passed is null, so what gets deleted depends on how
                    // handleDeleteItemChargeToGame treats null.
                    SessionManager.getInstance().handleDeleteItemChargeToGame(itemChargeToGame?.orderID)
                } else {
                    onPaymentFail(error?.message.getValue())
                }
            }
        }
    }

    private fun onPaymentSuccess(chargeToGameResult: ChargeToGameResult) {
        AdjustUtils.adjustTrackEventTotalPaymentSuccess(getString(R.string.ADJUST_EVENT_TOTAL_PAYMENT), chargeToGameResult.amount.toDouble(), userManager.getUser()?.userId.orEmpty())
        AdjustUtils.adjustTrackEvent(getString(R.string.ADJUST_EVENT_TOKEN_PAYMENT_SUCCESS))
        analyticsAppManager.setEventPaymentSuccess(userManager.getUser()?.userId.checkNull())
        analyticsAppManager.setEventTotalPayment(chargeToGameResult.amount.toDouble(), userManager.getUser()?.userId.checkNull())
        if (SDKManager.isShowPopupPaymentSuccess) {
            showPopupMessage(handler, getString(R.string.notification), getString(R.string.payment_success), getString(R.string.confirm), true) {
                SDKManager.paymentCallback?.onPaymentSuccess(chargeToGameResult)
                finish()
            }
        } else {
            SDKManager.paymentCallback?.onPaymentSuccess(chargeToGameResult)
            finish()
        }
    }

    /**
     * Same ending as handlePaymentFailed, but it takes a non-null message from the chain's
     * internal steps and has no payment_fail fallback.
     */
    private fun onPaymentFail(e: String) {
        AdjustUtils.adjustTrackEvent(getString(R.string.ADJUST_EVENT_TOKEN_PAYMENT_FAILED))
        analyticsAppManager.setEventPaymentFailed(userManager.getUser()?.userId.checkNull(), e.getValue().checkNull())
        showToast(e.getValue())
        SDKManager.paymentCallback?.onPaymentFail(e)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The billing processor handles purchase results first. Only results it does not claim go
        // to the default handling.
        if (bp?.handleActivityResult(requestCode, resultCode, data) != true) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Passed to showPopupMessage. Its pending callbacks are cleared in onDestroy.
     */
    private var handler: Handler = Handler()
    override fun onDestroy() {
        if (bp != null) {
            bp?.release()
        }
        // Drops any popup callbacks still queued, so none of them runs after the activity is gone.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
        // The static callbacks are cleared on every destroy, so a host app must set them again
        // before the next start.
        SDKManager.authCallback = null
        SDKManager.paymentCallback = null
    }

    override fun onGetConfigFail(message: String?) {
        showToast(message.getValue())
    }

    override fun isNeedSyncAccount() {
        SyncAccountDialogFragment.newInstance().show(supportFragmentManager, "")
    }

    /**
     * Closing any auth dialog ends the whole activity.
     */
    override fun onDialogClose() {
        finish()
    }

    override fun onLoginSuccess(user: User) {
        AdjustUtils.adjustTrackEvent(getString(R.string.ADJUST_EVENT_TOKEN_LOGIN_SUCCESS))
        analyticsAppManager.setEventLoginSuccess()
        if (SDKManager.isShowPopupLoginSuccess) {
            showPopupMessage(handler, getString(R.string.notification), getString(R.string.login_success), isCancelable = true) {
                SDKManager.authCallback?.onLoginSuccess(user)
                finish()
            }
        } else {
            SDKManager.authCallback?.onLoginSuccess(user)
            finish()
        }
    }

    /**
     * Unlike the success paths, this does not finish, so the auth dialog stays open for another
     * try.
     */
    override fun onLoginFail(message: String?) {
        AdjustUtils.adjustTrackEvent(getString(R.string.ADJUST_EVENT_TOKEN_LOGIN_FAILED))
        analyticsAppManager.setEventLoginFailed(message.getValue().checkNull())
        showToast(message.getValue())
        SDKManager.authCallback?.onLoginFail(message)
    }

    /**
     * Same outcome as a login: authCallback gets onLoginSuccess, shown behind its own popup flag.
     */
    override fun onRefreshUserSuccess(user: User) {
        AdjustUtils.adjustTrackEvent(getString(R.string.ADJUST_EVENT_TOKEN_LOGIN_SUCCESS))
        analyticsAppManager.setEventLoginSuccess()
        if (SDKManager.isShowPopupRefreshUserSuccess) {
            showPopupMessage(handler, getString(R.string.notification), getString(R.string.login_success), isCancelable = true) {
                SDKManager.authCallback?.onLoginSuccess(user)
                finish()
            }
        } else {
            SDKManager.authCallback?.onLoginSuccess(user)
            finish()
        }
    }

    /**
     * Only shows the message. No analytics event or callback is sent.
     */
    override fun onRefreshUserFail(message: String?) {
        showToast(message.getValue())
    }

    override fun onRegisterAccountSuccess(user: User) {
        AdjustUtils.adjustTrackEvent(getString(R.string.ADJUST_EVENT_TOKEN_REGISTER_SUCCESS))
        analyticsAppManager.setEventRegisterSuccess()
        if (SDKManager.isShowPopupRegisterSuccess) {
            showPopupMessage(handler, getString(R.string.notification), getString(R.string.register_success2), isCancelable = true) {
                SDKManager.authCallback?.onLoginSuccess(user)
                finish()
            }
        } else {
            SDKManager.authCallback?.onLoginSuccess(user)
            finish()
        }
    }

    override fun onRegisterAccountFail(message: String?) {
        showToast(message.getValue())
        AdjustUtils.adjustTrackEvent(getString(R.string.ADJUST_EVENT_TOKEN_REGISTER_FAILED))
        analyticsAppManager.setEventRegisterFailed(message.getValue().checkNull())
    }

    override fun onSyncAccountSuccess(user: User) {
        AdjustUtils.adjustTrackEvent(getString(R.string.ADJUST_EVENT_TOKEN_SYNC_ACCOUNT_SUCCESS))
        analyticsAppManager.setEventSyncAccountSuccess()
        if (SDKManager.isShowPopupSyncAccountSuccess) {
            showPopupMessage(handler, getString(R.string.notification), getString(R.string.sync_account_success), isCancelable = true) {
                SDKManager.authCallback?.onLoginSuccess(user)
                finish()
            }
        } else {
            SDKManager.authCallback?.onLoginSuccess(user)
            finish()
        }
    }

    override fun onSyncAccountFail(message: String?) {
        showToast(message.getValue())
        AdjustUtils.adjustTrackEvent(getString(R.string.ADJUST_EVENT_TOKEN_SYNC_ACCOUNT_FAILED))
        analyticsAppManager.setEventSyncAccountFailed(message.getValue().checkNull())
    }

    /**
     * Counted and reported as a login success. The !! assumes a user is already stored when the
     * sync is skipped.
     */
    override fun onSyncAccountNone() {
        AdjustUtils.adjustTrackEvent(getString(R.string.ADJUST_EVENT_TOKEN_LOGIN_SUCCESS))
        analyticsAppManager.setEventLoginSuccess()
        showToast(getString(R.string.login_success))
        SDKManager.authCallback?.onLoginSuccess(userManager.getUser()!!)
        finish()
    }
}
