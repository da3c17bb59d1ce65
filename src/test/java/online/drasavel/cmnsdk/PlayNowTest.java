/*
 * Covers the play-now path, where the login screen's play-now button creates a device account and
 * then offers SyncAccountFragment to give it a name and password. Each test then syncs, closes the
 * screen or fails a check, and reads the login Lua receives. The device account's user id stays
 * the same through a sync, which the first test asserts.
 */
package online.drasavel.cmnsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.TextView;

import online.drasavel.cmnsdk.managers.UserManager;
import online.drasavel.cmnsdk.modules.auth.views.fragments.SyncAccountFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PlayNowTest extends SdkTestBase {

    /** Play now from the login screen; the device's new account is offered the sync screen. */
    private SyncAccountFragment playNow() {
        loginScreen().requireView().findViewById(R.id.btn_playNow).performClick();
        // find keeps idling the main looper until the sync fragment has a view, so the play-now
        // round trip to the server can finish first.
        return find(sdk.get(), SyncAccountFragment.class);
    }

    private static void fill(SyncAccountFragment screen, int id, String text) {
        ((EditText) screen.requireView().findViewById(id)).setText(text);
    }

    @Test
    public void playNowThenSyncLogsInWithTheNamedAccount() throws Exception {
        SyncAccountFragment screen = playNow();
        String deviceUserId = new UserManager(RuntimeEnvironment.getApplication()).getUser().getUserId();
        // The play-now login must not have logged its access token in any analytics event.
        assertFalse(analyticsCarry(new UserManager(RuntimeEnvironment.getApplication()).getUser().getAccessToken()));

        fill(screen, R.id.et_userNameSyncAccount, "named01");
        fill(screen, R.id.et_passwordSyncAccount, "secret1");
        fill(screen, R.id.et_confirmPasswordSyncAccount, "secret1");
        // Sync renames the device account; Lua's login must still carry the device account's user
        // id read before the sync.
        screen.requireView().findViewById(R.id.btn_sync).performClick();

        JSONObject result = lua("onLoginResult");
        assertEquals(0, result.getInt("code"));
        assertEquals(deviceUserId, result.getString("userId"));
        assertEquals("named01", new UserManager(RuntimeEnvironment.getApplication()).getUser().getUserName());
    }

    @Test
    public void closingTheSyncScreenStillLogsInWithThePlayNowAccount() throws Exception {
        SyncAccountFragment screen = playNow();

        screen.requireView().findViewById(R.id.iv_closeSync).performClick();
        // Closing only marks SDKActivity as finishing; the helper waits for that and then runs
        // pause, stop and destroy, as Android would.
        destroySdkActivityOnceFinished();

        JSONObject result = lua("onLoginResult");
        assertEquals(0, result.getInt("code"));
        // The id Lua gets must be the play-now account's, read back from the stored user.
        assertEquals(new UserManager(RuntimeEnvironment.getApplication()).getUser().getUserId(), result.getString("userId"));
    }

    @Test
    public void syncNeedsTheSamePasswordTwice() {
        SyncAccountFragment screen = playNow();

        fill(screen, R.id.et_userNameSyncAccount, "named01");
        fill(screen, R.id.et_passwordSyncAccount, "secret1");
        fill(screen, R.id.et_confirmPasswordSyncAccount, "secret2");
        screen.requireView().findViewById(R.id.btn_sync).performClick();

        TextView fail = screen.requireView().findViewById(R.id.tv_confirmPasswordSyncAccountFail);
        // Mismatched passwords are caught on the screen itself, with the message set in the
        // confirm field's fail view.
        assertEquals(screen.getString(R.string.the_confirmation_password_is_incorrect), fail.getText().toString());
    }

    @Test
    public void aSyncAnswerWithoutTheAccountFailsTheSync() {
        SyncAccountFragment screen = playNow();
        // The next sync-quick-device answer lacks r, so parsing it fails with JSONObject's
        // message, which the screen shows as a toast.
        server.answerNextWith("sync-quick-device", "{\"e\":0}");

        fill(screen, R.id.et_userNameSyncAccount, "named01");
        fill(screen, R.id.et_passwordSyncAccount, "secret1");
        fill(screen, R.id.et_confirmPasswordSyncAccount, "secret1");
        screen.requireView().findViewById(R.id.btn_sync).performClick();

        // waitUntil rather than a single check, because the toast appears only after the server
        // has answered.
        waitUntil(() -> "No value for r".equals(ShadowToast.getTextOfLatestToast()));
    }
}
