/*
 * Feeds Firebase data messages to MyFirebaseMessagingService and follows them to the screen.
 * receive posts through the real service and reads back what NotificationManager holds, tap
 * rebuilds NotificationActivity from a posted notification's content intent, and message builds
 * the data map whose is_show_dialog flag decides whether that activity shows a dialog or finishes
 * at once. Notifications accumulate across receive calls within one test, which the two-message
 * test relies on.
 */
package online.drasavel.cmnsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import online.drasavel.cmnsdk.fcm.MyFirebaseMessagingService;
import online.drasavel.cmnsdk.modules.notification.NotificationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class NotificationTest extends SdkTestBase {

    /** The message as the host delivers it, and the notifications then posted. */
    private static List<Notification> receive(Map<String, String> data) {
        // A fresh service instance per message, with onMessageReceived called directly as Firebase
        // would call it on delivery, given a sender id and the data map.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("sender-1", data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns every notification posted so far in this test, not only the one from this
        // message.
        return shadowOf(manager).getAllNotifications();
    }

    /** A tap on the only posted notification: the activity its intent opens. */
    private static NotificationActivity tap(List<Notification> posted) {
        // Guards that exactly one notification is tapped; callers holding several pick one and
        // wrap it in a singleton list.
        assertEquals(1, posted.size());
        // The PendingIntent's saved intent is what a real tap would launch, so the activity sees
        // that notification's own extras.
        Intent intent = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        // Idling lets the activity show its dialog or finish before the caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Map<String, String> message(String isShowDialog) {
        Map<String, String> data = new HashMap<>();
        data.put("id", "7");
        data.put("title", "Event tonight");
        data.put("content", "Double rewards from 20:00");
        // Only this flag varies between tests; the dialog title and message stay filled either
        // way, so a false flag alone must suppress the dialog.
        data.put("is_show_dialog", isShowDialog);
        data.put("is_dialog_message", "true");
        data.put("title_dialog", "Event");
        data.put("message_dialog", "Log in tonight for double rewards");
        return data;
    }

    @Test
    public void messageBecomesANotificationWhoseTapShowsTheDialog() {
        List<Notification> posted = receive(message("true"));
        assertEquals("Event tonight", posted.get(0).extras.getString(Notification.EXTRA_TITLE));

        NotificationActivity activity = tap(posted);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Log in tonight for double rewards", shadowOf(dialog).getMessage().toString());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        // The activity stays open while the dialog is up and starts finishing only after the
        // positive click.
        assertFalse(activity.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutADialogTheActivityClosesAtOnce() {
        NotificationActivity activity = tap(receive(message("false")));

        assertTrue(activity.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void eachNotificationOpensItsOwnMessage() {
        receive(message("true"));
        Map<String, String> second = message("false");
        // The second message differs in id and title; the assertion of two entries below shows the
        // first notification was not replaced.
        second.put("id", "8");
        second.put("title", "Maintenance");
        List<Notification> posted = receive(second);
        assertEquals(2, posted.size());
        // Post order is not relied on: the maintenance notification is picked out by its title.
        Notification maintenance = "Maintenance".equals(posted.get(0).extras.getString(Notification.EXTRA_TITLE))
                ? posted.get(0) : posted.get(1);

        NotificationActivity activity = tap(Collections.singletonList(maintenance));

        assertTrue(activity.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void emptyDataPostsNothing() {
        // An empty data map must leave nothing posted, not even a notification with blank text.
        assertTrue(receive(Collections.emptyMap()).isEmpty());
    }
}
