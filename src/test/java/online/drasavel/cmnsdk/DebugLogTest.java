/*
 * Tests the debug-log switch. Each debugLog call flips the stored status and joins or leaves the
 * AndroidTest topic while keeping All, with a toast on each change. On the login screen, long
 * presses on the two hidden buttons, left then right, turn the switch on.
 */
package online.drasavel.cmnsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.firebase.messaging.FirebaseMessaging;

import online.drasavel.cmnsdk.managers.UserManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class DebugLogTest extends SdkTestBase {

    @Test
    public void debugLogTogglesTheStatusAndTheTestTopic() {
        UserManager userManager = new UserManager(RuntimeEnvironment.getApplication());

        SDKManager.INSTANCE.debugLog();
        assertTrue(userManager.getLogDebugStatus());
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("AndroidTest"));

        // The second call turns logging off and toasts the closing message.
        SDKManager.INSTANCE.debugLog();
        assertFalse(userManager.getLogDebugStatus());
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("AndroidTest"));
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("All"));
        assertEquals(game.getString(R.string.close_function_log_debug), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressOnBothHiddenButtonsTogglesTheDebugLog() {
        View screen = loginScreen().requireView();

        screen.findViewById(R.id.bt_LogDebugL).performLongClick();
        // A long press on the left button alone changes nothing.
        assertFalse(new UserManager(RuntimeEnvironment.getApplication()).getLogDebugStatus());
        screen.findViewById(R.id.bt_LogDebugR).performLongClick();

        assertTrue(new UserManager(RuntimeEnvironment.getApplication()).getLogDebugStatus());
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("AndroidTest"));
        // Turning logging on from the login screen toasts the SDK version.
        assertEquals(SDKManager.INSTANCE.getVersionSDK(), ShadowToast.getTextOfLatestToast());
    }
}
