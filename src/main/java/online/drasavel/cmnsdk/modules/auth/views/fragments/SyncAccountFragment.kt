/*
 * Collects username, password and optional phone and email, checks them locally, then asks a
 * presenter to sync the device's account with a server. On setup it loads a server config from
 * UserManager or, if none is stored, fetches and stores one. The sync request is built from that
 * config, the device ID and a timestamp fixed at setup. Results reach the caller through a
 * SyncAccountListener, which is the enclosing SyncAccountDialogFragment when there is one. The
 * config has to be present before the sync button does anything.
 */
package online.drasavel.cmnsdk.modules.auth.views.fragments

import android.content.Context
import android.text.TextUtils
import android.view.View
import kotlinx.android.synthetic.main.fragment_sync_account.*
import online.drasavel.cmnsdk.R
import online.drasavel.cmnsdk.base.BaseFragment
import online.drasavel.cmnsdk.managers.UserManager
import online.drasavel.cmnsdk.models.Config
import online.drasavel.cmnsdk.modules.auth.listeners.SyncAccountListener
import online.drasavel.cmnsdk.modules.auth.presenters.SyncAccountPresenter
import online.drasavel.cmnsdk.modules.auth.views.dialogs.SyncAccountDialogFragment
import online.drasavel.cmnsdk.utilities.AnalyticsAppManager
import online.drasavel.cmnsdk.utilities.DateTimeUtils
import online.drasavel.cmnsdk.utilities.HashUtils
import online.drasavel.cmnsdk.utilities.PhoneUtils
import online.drasavel.cmnsdk.utilities.getLocalIpAddress
import online.drasavel.cmnsdk.utilities.getValue
import online.drasavel.cmnsdk.utilities.handleHideShowPassword
import online.drasavel.cmnsdk.utilities.isEmail
import online.drasavel.cmnsdk.utilities.isPhoneNumber
import java.util.Date

class SyncAccountFragment : BaseFragment<SyncAccountPresenter>() {
    override fun getLayoutId() = R.layout.fragment_sync_account

    private var analyticsAppManager: AnalyticsAppManager? = null

    /**
     * Set once in init and reused for both the config request and every sync request, so all of
     * their hashes share this one timestamp.
     */
    lateinit var dateTime: String
    lateinit var deviceId: String
    /**
     * Initialized only inside init's context block; getConfig's callback and the sync callback
     * rely on it having been set there.
     */
    lateinit var userManager: UserManager
    var config: Config? = null
    /**
     * Public, so a caller may set it; otherwise onAttach fills it only when the parent fragment is
     * a SyncAccountDialogFragment, and all notifications are skipped while it is null.
     */
    var syncListener: SyncAccountListener? = null

    override fun providePresenter(): SyncAccountPresenter = SyncAccountPresenter()

    override fun init() {
        dateTime = DateTimeUtils.formatTimeToNumber(Date())

        // With no context, deviceId and userManager stay uninitialized, config stays null and no
        // config fetch starts.
        context?.let {
            analyticsAppManager = AnalyticsAppManager(it, PhoneUtils.getDeviceID(it))
            deviceId = PhoneUtils.getDeviceID(it)
            userManager = UserManager(it)
            config = userManager.getConfig()
            // A stored config is used as is; only its absence triggers a network fetch, which
            // fills config asynchronously.
            if (config == null)
                getConfig()
        }

        analyticsAppManager?.setEventShowSync()
        setEvent()
        handleHideShowPassword(
            tl_passwordSyncAccount,
            et_passwordSyncAccount
        )
        handleHideShowPassword(
            tl_confirmPasswordSyncAccount,
            et_confirmPasswordSyncAccount
        )

    }

    private fun setEvent() {
        iv_closeSync.setOnClickListener {
            syncListener?.onCloseClick()
        }

        btn_cancel.setOnClickListener {
            syncListener?.onCloseClick()
        }

        // The request goes out only after validate passes, a network is connected and config is
        // non-null. A null config, such as a fetch that has not returned or has failed, makes the
        // click do nothing, with no loader and no message.
        btn_sync.setOnClickListener {
            if (validate()) {
                context?.let { context ->
                    if (PhoneUtils.isNetworkConnected(context)) {
                        // The typed password is MD5-hashed and unwrapped with getValue; that
                        // result is both sent and fed into the request hash.
                        val password = HashUtils.hashCodeMD5(et_passwordSyncAccount.text.toString())
                        val passwordEnCode = password.getValue()
                        config?.let { config ->
                            showLoading()
                            // The endpoint URL is the config's domainApi joined by a slash to
                            // urlSynQuickDevice. The request hash is built from the device ID,
                            // trimmed username, hashed password and the shared dateTime.
                            presenter.getSyncAccount(
                                context,
                                deviceId,
                                et_userNameSyncAccount.text.toString().trim(),
                                passwordEnCode,
                                et_emailSyncAccount.text.toString().trim(),
                                et_phoneSyncAccount.text.toString().trim(),
                                "", "",
                                "${config.domainApi}/${config.urlSynQuickDevice}",
                                dateTime,
                                HashUtils.getHashCodeSyncAccount(
                                    context,
                                    deviceId,
                                    et_userNameSyncAccount.text.toString().trim(),
                                    passwordEnCode,
                                    dateTime
                                ),
                                getLocalIpAddress()
                            ) { user, throwable ->
                                hideLoading()
                                // A returned user is stored before the listener hears of success,
                                // so the listener can read it back from UserManager. Without a
                                // user, only the throwable's message, possibly null, is forwarded.
                                if (user != null) {
                                    userManager.storeUser(user)
                                    syncListener?.onSyncAccountSuccess(user)

                                } else {
                                    syncListener?.onSyncAccountFail(throwable?.message)
                                }
                            }
                        }
                    } else {
                        // Reached only when validation passed but there is no network; nothing is
                        // sent.
                        showToast(getString(R.string.not_connect_internet))
                    }
                }
            }
        }
    }

    /**
     * Fetches the config with a hash of dateTime. On success it keeps the config in memory for the
     * sync button and persists it. On failure it reports through onSyncAccountFail, the same path
     * as a failed sync.
     */
    private fun getConfig() {
        context?.let {
            presenter.getConfig(
                it,
                dateTime,
                HashUtils.getHashCodeConfig(context, dateTime),
                getLocalIpAddress()
            ) { config, throwable ->
                if (config != null) {
                    this.config = config
                    userManager.storeConfig(config)
                } else
                    syncListener?.onSyncAccountFail(throwable?.message)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The safe cast cannot yield null here because the type is checked first.
        if (parentFragment is SyncAccountDialogFragment)
            syncListener = parentFragment as? SyncAccountDialogFragment
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, showing that field's label
     * and a toast. Each passed check hides its label with INVISIBLE, which keeps its layout space.
     */
    fun validate(): Boolean {
        if (TextUtils.isEmpty(et_userNameSyncAccount.text)) {
            tv_userNameSyncAccountFail.visibility = View.VISIBLE
            tv_userNameSyncAccountFail.text = getString(R.string.input_account)
            showToast(getString(R.string.input_account))
            return false
        }
        tv_userNameSyncAccountFail.visibility = View.INVISIBLE
        if (TextUtils.isEmpty(et_passwordSyncAccount.text)) {
            tv_passwordSyncAccountFail.visibility = View.VISIBLE
            tv_passwordSyncAccountFail.text = getString(R.string.input_password)
            showToast(getString(R.string.input_password))
            return false
        }
        tv_passwordSyncAccountFail.visibility = View.INVISIBLE
        if (TextUtils.isEmpty(et_confirmPasswordSyncAccount.text)) {
            tv_confirmPasswordSyncAccountFail.visibility = View.VISIBLE
            tv_confirmPasswordSyncAccountFail.text = getString(R.string.input_confirm_password)
            showToast(getString(R.string.input_confirm_password))
            return false
        }
        tv_confirmPasswordSyncAccountFail.visibility = View.INVISIBLE

        // The elvis binds before the comparison, so a null text counts as length 0. A username of
        // 5 characters is rejected and one of 6 passes.
        if (et_userNameSyncAccount.text?.length ?: 0 < 6) {
            tv_userNameSyncAccountFail.visibility = View.VISIBLE
            tv_userNameSyncAccountFail.text =
                getString(R.string.account_name_must_be_more_than_6_characters)
            showToast(getString(R.string.account_name_must_be_more_than_6_characters))
            return false
        }
        tv_userNameSyncAccountFail.visibility = View.INVISIBLE
        // Same bound for the password; only its raw text length is checked, before hashing.
        if (et_passwordSyncAccount.text?.length ?: 0 < 6) {
            tv_passwordSyncAccountFail.visibility = View.VISIBLE
            tv_passwordSyncAccountFail.text =
                getString(R.string.password_must_be_more_than_6_characters)
            showToast(getString(R.string.password_must_be_more_than_6_characters))
            return false
        }
        tv_passwordSyncAccountFail.visibility = View.INVISIBLE

        // Compares the untrimmed texts, so a trailing space in only one field makes them differ.
        if (et_passwordSyncAccount.text.toString() != et_confirmPasswordSyncAccount.text.toString()) {
            tv_confirmPasswordSyncAccountFail.visibility = View.VISIBLE
            tv_confirmPasswordSyncAccountFail.text =
                getString(R.string.the_confirmation_password_is_incorrect)
            showToast(getString(R.string.the_confirmation_password_is_incorrect))
            return false
        }
        tv_confirmPasswordSyncAccountFail.visibility = View.INVISIBLE

        // Phone and email are optional; they are only checked when filled in.
        val isPhoneEmpty = TextUtils.isEmpty(et_phoneSyncAccount.text)
        if (!isPhoneEmpty) {
            val phone = et_phoneSyncAccount.text.toString()
            // The phone needs isPhoneNumber and a length of 9 to 12 inclusive. A 10-character
            // number that isPhoneNumber accepts passes; 8 or 13 characters fail.
            val isCheckPhoneNumber =
                isPhoneNumber(phone) && phone.length >= 9
                    && phone.length <= 12
            if (isPhoneEmpty || !isCheckPhoneNumber) {
                tv_phoneSyncAccountFail.visibility = View.VISIBLE
                tv_phoneSyncAccountFail.text = getString(R.string.phone_number_not_invalid)
                showToast(getString(R.string.phone_number_not_invalid))
                return false
            }
            tv_phoneSyncAccountFail.visibility = View.INVISIBLE
        }

        // Email works like phone: an empty field skips the check, and non-empty text must satisfy
        // isEmail.
        val isEmailEmpty = TextUtils.isEmpty(et_emailSyncAccount.text)
        if (!isEmailEmpty) {
            val isCheckEmail = isEmail(et_emailSyncAccount.text.toString())
            if (isEmailEmpty || !isCheckEmail) {
                tv_emailSyncAccountFail.visibility = View.VISIBLE
                tv_emailSyncAccountFail.text = getString(R.string.email_not_invalid)
                showToast(getString(R.string.email_not_invalid))
                return false
            }
            tv_emailSyncAccountFail.visibility = View.INVISIBLE
        }


        // Reaching here means every required field passed and every filled optional field is well
        // formed.
        return true
    }

    companion object {
        fun newInstance() = SyncAccountFragment()
    }
}
