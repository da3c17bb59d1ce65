/*
 * Drives logout through both entry points, the Lua bridge call GameSDKProxy.logout and
 * SDKManager.logout with its confirm dialog. Each outcome is checked in three places: the payload
 * Lua receives, the session a fresh UserManager reads back, and the latest toast. Tests that need
 * a session first log in through the real login screen against the local SdkServer, so logout
 * always ends a session the SDK stored itself.
 */
package online.drasavel.cmnsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;

import com.bririrex.sdk.GameSDKProxy;

import java.util.ArrayList;
import java.util.List;

import online.drasavel.cmnsdk.managers.UserManager;
import online.drasavel.cmnsdk.models.User;
import online.drasavel.cmnsdk.utilities.HashUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LogoutTest extends SdkTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * addAccount takes the password's MD5, the form the server keeps, while the login screen is
     * given the plain password; code 0 in onLoginResult proves a session exists before logout is
     * tried.
     */
    private void logInAsPlayer() throws Exception {
        server.addAccount("player01", HashUtils.INSTANCE.hashCodeMD5("secret1"), "");
        logIn(loginScreen(), "player01", "secret1");
        assertEquals(0, lua("onLoginResult").getInt("code"));
    }

    @Test
    public void luaLogoutEndsTheStoredSession() throws Exception {
        logInAsPlayer();

        // The id 7 is never looked up afterwards: this call's answer is read under the global name
        // onLogoutResult.
        GameSDKProxy.logout("{}", 7);

        assertEquals(0, lua("onLogoutResult").getInt("code"));
        // Checked through a new UserManager, so the logout must show in the state a fresh instance
        // reads, not only in the one the SDK used.
        assertFalse(new UserManager(app).isLogged());
        assertEquals(app.getString(R.string.logout_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutASessionTheUserIsToldAndLuaStillHearsOnLogoutResult() throws Exception {
        GameSDKProxy.logout("{}", 7);

        // The bridge answers onLogoutResult whatever flag the SDK reports.
        lua("onLogoutResult");
        assertEquals(app.getString(R.string.you_are_not_login), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theConfirmDialogsCancelKeepsTheSessionAndItsConfirmEndsIt() throws Exception {
        logInAsPlayer();
        // Collects every onLogoutResult call, so "never called" (empty list) can be told apart
        // from "called with false".
        List<Boolean> results = new ArrayList<>();
        AuthCallback callback = new AuthCallback() {
            @Override public void onLogoutResult(boolean result) { results.add(result); }
            @Override public void onLoginSuccess(User user) { }
            @Override public void onLoginFail(String e) { }
        };

        // With true a confirm dialog appears before anything is ended, and the latest AlertDialog
        // is that prompt.
        SDKManager.INSTANCE.logout(game, true, callback);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.you_want_to_logout_your_account), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling runs anything the click posted to the main looper, so an empty list afterwards
        // means cancel reported no result at all.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
        assertTrue(new UserManager(app).isLogged());

        // A second call opens a new dialog; this time the positive button confirms, and the
        // callback must get exactly one true.
        SDKManager.INSTANCE.logout(game, true, callback);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true), results);
        assertFalse(new UserManager(app).isLogged());
    }
}
