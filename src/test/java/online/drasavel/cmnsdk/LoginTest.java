/*
 * Tests the account login screen end to end against the test server. A successful login hands
 * Lua's onLoginResult code 0, the user id as both userId and account, and the stored access token,
 * and keeps the user name. Input checks stop a login before any request. Wrong passwords count
 * towards the captcha. A stored session logs in again when the screen opens, while an unknown one
 * toasts the server's message. Missing payloads fail a single step without crashing. A login asked
 * for by the payment screen resumes it.
 */
package online.drasavel.cmnsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import online.drasavel.cmnsdk.managers.UserManager;
import online.drasavel.cmnsdk.modules.auth.listeners.RefreshTokenListener;
import online.drasavel.cmnsdk.modules.auth.views.dialogs.AuthDialogFragment;
import online.drasavel.cmnsdk.modules.auth.views.fragments.LoginFragment;
import online.drasavel.cmnsdk.modules.main.views.SDKActivity;
import online.drasavel.cmnsdk.utilities.HashUtils;

import org.json.JSONObject;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends SdkTestBase {

    @Test
    public void accountLoginHandsTheServersAccountToLua() throws Exception {
        // addAccount returns the user id the server assigned, which Lua must receive.
        String userId = server.addAccount("player01", HashUtils.INSTANCE.hashCodeMD5("secret1"), "p@example.com");

        logIn(loginScreen(), "player01", "secret1");

        JSONObject result = lua("onLoginResult");
        UserManager userManager = new UserManager(RuntimeEnvironment.getApplication());
        assertEquals(0, result.getInt("code"));
        assertEquals(userId, result.getString("userId"));
        assertEquals(userId, result.getString("account"));
        // The token handed to Lua is the one the SDK stored for the logged-in user.
        assertEquals(userManager.getUser().getAccessToken(), result.getString("token"));
        // The typed name is stored as the last login name.
        assertEquals("player01", userManager.getUserNameLoginLast());
    }

    @Test
    public void validationStopsTheLoginBeforeAnyRequest() {
        LoginFragment screen = loginScreen();
        TextView userNameFail = screen.requireView().findViewById(R.id.tv_userNameFail);
        TextView passwordFail = screen.requireView().findViewById(R.id.tv_passwordFail);

        // Each case breaks one rule at a time: an empty name, an empty password, a 5-character
        // name and a 5-character password. Eight-character player01 and seven-character secret1
        // pass.
        logIn(screen, "", "secret1");
        assertEquals(screen.getString(R.string.please_enter_your_account_name), userNameFail.getText().toString());
        logIn(screen, "player01", "");
        assertEquals(screen.getString(R.string.please_enter_password), passwordFail.getText().toString());
        logIn(screen, "short", "secret1");
        assertEquals(screen.getString(R.string.account_name_must_be_more_than_6_characters), userNameFail.getText().toString());
        logIn(screen, "player01", "12345");
        assertEquals(screen.getString(R.string.password_must_be_more_than_6_characters), passwordFail.getText().toString());
        // The password error must be visible, not only filled in.
        assertEquals(View.VISIBLE, passwordFail.getVisibility());
        // None of the four attempts logged in.
        assertFalse(new UserManager(RuntimeEnvironment.getApplication()).isLogged());
    }

    @Test
    public void wrongPasswordFailsTowardsLuaAndCountsUpToTheCaptcha() throws Exception {
        server.addAccount("player01", HashUtils.INSTANCE.hashCodeMD5("secret1"), "");
        UserManager userManager = new UserManager(RuntimeEnvironment.getApplication());

        logIn(loginScreen(), "player01", "wrong-password");

        // A wrong password sends code 1 to onLoginResult and toasts the server's message.
        assertEquals(1, lua("onLoginResult").getInt("code"));
        assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
        // The stored failure counter is now 1.
        assertEquals(1, userManager.getLoginFailStatus());

        // With 6 stored failures, a newly opened login screen shows the captcha view.
        userManager.storeLoginFailStatus(6);
        LoginFragment screen = loginScreen();
        assertEquals(View.VISIBLE, screen.requireView().findViewById(R.id.capcharView).getVisibility());
        ((EditText) screen.requireView().findViewById(R.id.et_code)).setText("x");
        logIn(screen, "player01", "secret1");
        assertEquals(screen.getString(R.string.capcha_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(userManager.isLogged());
    }

    @Test
    public void aStoredSessionLogsInAgainWhenTheScreenOpens() throws Exception {
        String userId = server.addAccount("player01", HashUtils.INSTANCE.hashCodeMD5("secret1"), "");
        logIn(loginScreen(), "player01", "secret1");
        assertEquals(0, lua("onLoginResult").getInt("code"));
        // Cleared so that the next onLoginResult can only come from the automatic login.
        org.cocos2dx.lib.Cocos2dxLuaJavaBridge.clearCalls();

        // Opening the screen again logs in from the stored session without typing anything.
        loginScreen();

        JSONObject result = lua("onLoginResult");
        assertEquals(0, result.getInt("code"));
        assertEquals(userId, result.getString("userId"));
    }

    @Test
    public void aSessionTheServerNoLongerKnowsReachesRefreshUserFail() {
        // Stores a session whose token the server does not know.
        new UserManager(RuntimeEnvironment.getApplication()).login(LoginFragment.API_TYPE_SDK, "expired-token");

        loginScreen();

        // The server's error must reach a toast.
        waitUntil(() -> "Access token is invalid or expired".equals(ShadowToast.getTextOfLatestToast()));
        // The SDK activity stays open after the failure.
        assertFalse(sdk.get().isFinishing());
    }

    @Test
    public void answersWithoutAPayloadFailTheStepInsteadOfCrashing() throws Exception {
        server.addAccount("player01", HashUtils.INSTANCE.hashCodeMD5("secret1"), "");
        // Each answerNextWith replaces one named reply with e 0 and no r. Here the config reply
        // fails while the screen opens.
        server.answerNextWith("config", "{\"e\":0}");
        LoginFragment screen = loginScreen();
        waitUntil(() -> "No value for r".equals(ShadowToast.getTextOfLatestToast()));

        // A login reply without r reports code 1 to Lua.
        server.answerNextWith("login", "{\"e\":0}");
        logIn(screen, "player01", "secret1");
        assertEquals(1, lua("onLoginResult").getInt("code"));

        Cocos2dxLuaJavaBridge.clearCalls();
        ShadowToast.reset();
        // A missing payload in the user-by-token reply shows a toast and sends nothing to Lua.
        server.answerNextWith("user-by-token", "{\"e\":0}");
        logIn(screen, "player01", "secret1");
        waitUntil(() -> "No value for r".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Cocos2dxLuaJavaBridge.CALLS.isEmpty());
    }

    @Test
    public void aLoginThePaymentAskedForGoesBackToThePayment() {
        server.addAccount("player01", HashUtils.INSTANCE.hashCodeMD5("secret1"), "");
        SDKActivity payment = Robolectric.buildActivity(SDKActivity.class).setup().get();
        boolean[] resumed = {false};
        // The login dialog is opened over the payment activity with a listener; onSuccess is the
        // signal that payment may go on.
        AuthDialogFragment.Companion.newInstance(true, new RefreshTokenListener() {
            @Override
            public void onSuccess() {
                resumed[0] = true;
            }

            @Override
            public void onFailed(String message) {
            }
        }).show(payment.getSupportFragmentManager(), "");

        logIn(find(payment, LoginFragment.class), "player01", "secret1");

        waitUntil(() -> resumed[0]);
        // The login does not finish the payment activity.
        assertFalse(payment.isFinishing());
    }
}
