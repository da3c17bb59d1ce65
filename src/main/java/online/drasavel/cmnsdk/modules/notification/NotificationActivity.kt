/*
 * Shows a dialog built from a notification payload carried as a JSON string extra, both when the
 * activity is first created and when a new intent reaches an instance that is already running.
 * onCreate and onNewIntent both pass their intent to handleActionNotificationFCM. That method
 * parses the extra into NotificationModel with Gson and picks a dialog kind from its flags. The
 * activity closes itself through finish(), either from dialog buttons or when no dialog is
 * requested.
 */
package online.drasavel.cmnsdk.modules.notification

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import online.drasavel.cmnsdk.R
import online.drasavel.cmnsdk.fcm.MyFirebaseMessagingService
import online.drasavel.cmnsdk.models.NotificationModel
import online.drasavel.cmnsdk.utilities.common.AppMessage
import online.drasavel.cmnsdk.utilities.common.checkNull
import online.drasavel.cmnsdk.utilities.common.showMessage
import online.drasavel.cmnsdk.utilities.common.showMessageConfirm

class NotificationActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)
        handleActionNotificationFCM(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleActionNotificationFCM(intent)
    }

    /**
     * Does nothing unless the intent carries KEY_DATA_NOTIFICATION. An empty payload leaves the
     * activity open with its layout and no dialog. Malformed JSON or any other exception is caught
     * and only logged under LogCheckNoti, so the activity stays open.
     */
    private fun handleActionNotificationFCM(intent: Intent?) {
        if (intent != null && intent.hasExtra(MyFirebaseMessagingService.KEY_DATA_NOTIFICATION)) {
            try {
                val dataNotification = checkNull(intent.getStringExtra(MyFirebaseMessagingService.KEY_DATA_NOTIFICATION))
                if (dataNotification.isNotEmpty()) {
                    val notificationModel =
                        Gson().fromJson(dataNotification, NotificationModel::class.java)
                    // When isShowDialog is false, the activity finishes at once. When it is true,
                    // isDialogMessage chooses the single-message dialog over the confirm dialog.
                    if (notificationModel.isShowDialog) {
                        if (notificationModel.isDialogMessage) {
                            showMessage(this)
                                .setTitle(notificationModel.titleDialog)
                                .setMessage(notificationModel.messageDialog)
                                .setListener(object : AppMessage.EventMessage {
                                    // Cancel only calls the default handler and does not finish,
                                    // so the activity stays open after cancel; only confirm closes
                                    // it.
                                    override fun onClickCancel() {
                                        super.onClickCancel()
                                    }

                                    override fun onClickConfirm() {
                                        super.onClickConfirm()
                                        finish()
                                    }
                                })
                                .build()
                        } else {
                            showMessageConfirm(this)
                                .setTitle(notificationModel.titleDialog)
                                .setMessage(notificationModel.messageDialog)
                                .setListener(object : AppMessage.EventMessage {
                                    // In the confirm dialog, both buttons close the activity.
                                    override fun onClickConfirm() {
                                        super.onClickConfirm()
                                        finish()
                                    }

                                    override fun onClickCancel() {
                                        super.onClickCancel()
                                        finish()
                                    }
                                })
                                .build()
                        }
                    } else {
                        finish()
                    }
                }
            } catch (e: Exception) {
                Log.d("LogCheckNoti", checkNull(e.message))
            }
        }
    }
}
