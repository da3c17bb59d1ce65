/*
 * Turns incoming push data messages into system notifications. onMessageReceived copies the data
 * map into a JSONObject, serialises it, and lets Gson parse it as a NotificationModel.
 * sendNotification then builds a notification whose tap opens NotificationActivity with that model
 * as JSON. Messages with an empty data map only produce a debug log. Debug logging depends on a
 * flag read from a new UserManager at each check.
 */
package online.drasavel.cmnsdk.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson

import online.drasavel.cmnsdk.R
import online.drasavel.cmnsdk.managers.UserManager
import online.drasavel.cmnsdk.models.NotificationModel
import online.drasavel.cmnsdk.modules.notification.NotificationActivity

import org.json.JSONObject

class MyFirebaseMessagingService : FirebaseMessagingService() {
    private val TAG = "MyFirebaseMsgService"
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        if (UserManager(baseContext).logDebugStatus) {
            Log.d("[SDK_LOG_DEBUG]", "FirebaseMessagingService - From: " + remoteMessage.from)
        }
        if (remoteMessage.data.isNotEmpty()) {
            if (UserManager(baseContext).logDebugStatus) {
                Log.d("[SDK_LOG_DEBUG]", "Message data payload: " + remoteMessage.data)
            }
            // json stays null if the map cannot be converted, and then no notification is posted.
            var json: JSONObject? = null
            try {
                val data = remoteMessage.data
                json = JSONObject(data)
            } catch (e: Throwable) {
                e.printStackTrace()
            }

            if (json != null) {
                val jsonStr = json.toString()
                if (jsonStr.isNotEmpty()) {
                    // A Gson parse failure here is not caught and propagates out of
                    // onMessageReceived.
                    val fcmModel = Gson().fromJson(jsonStr, NotificationModel::class.java)
                    sendNotification(fcmModel)
                }
            }
        } else {
            if (UserManager(baseContext).logDebugStatus) {
                Log.d("[SDK_LOG_DEBUG]", "Message data payload: Empty")
            }
        }
    }

    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token")
        sendRegistrationToServer(token)
    }

    private fun sendRegistrationToServer(token: String) {

    }

    private fun sendNotification(fcmModel: NotificationModel) {
        if (UserManager(baseContext).logDebugStatus) {
            Log.d("[SDK_LOG_DEBUG]", "Notification data: $fcmModel")
        }
        val intent = Intent(baseContext, NotificationActivity::class.java)
        // Together these reuse an existing NotificationActivity at the top of the task, delivering
        // the intent to onNewIntent instead of creating another instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // The model travels as a JSON string under KEY_DATA_NOTIFICATION, and the receiving
        // activity must read it back with that key.
        intent.putExtra(KEY_DATA_NOTIFICATION, Gson().toJson(fcmModel))
        // Using fcmModel.id as the request code keeps pending intents for different ids distinct,
        // so their extras do not overwrite each other. FLAG_ONE_SHOT lets each one fire only once.
        val pendingIntent = PendingIntent.getActivity(
            this, fcmModel.id /* Request code: one per notification, as notify uses */, intent,
            PendingIntent.FLAG_ONE_SHOT
        )
        val channelId = getString(R.string.default_notification_channel_id)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setContentTitle(fcmModel.title)
            .setContentText(fcmModel.content)
            .setStyle(NotificationCompat.BigTextStyle()
                .bigText(fcmModel.content))
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(ContextCompat.getColor(baseContext, R.color.colorNotification))
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)
            .setGroup("groupKey")

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Channels exist only from Android O. Creating a channel whose id already exists does not
        // reset its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelName = getString(R.string.channel_title)
            notificationManager.createNotificationChannel(NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH))
        }
        // Posting with the same id replaces the notification already shown under it, so two
        // messages with id 7 leave one notification.
        notificationManager.notify(fcmModel.id, notificationBuilder.build())

    }
    companion object {
        /**
         * Extra key shared with the activity that reads the notification payload.
         */
        const val KEY_DATA_NOTIFICATION = "DataNotification"
    }

}
