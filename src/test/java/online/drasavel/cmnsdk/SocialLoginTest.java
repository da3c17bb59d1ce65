/*
 * Covers Facebook and Google sign-in from the login page: a button click makes the page start a
 * sign-in activity for result, and answer plays back that activity's result with the extras the
 * page reads. The tests then check the login Lua receives, the stored user, that no analytics
 * event carries the access token, and that both buttons are disabled while one sign-in is pending
 * and enabled again after a failure.
 */
package online.drasavel.cmnsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import online.drasavel.cmnsdk.managers.UserManager;
import online.drasavel.cmnsdk.models.User;
import online.drasavel.cmnsdk.modules.auth.views.fragments.LoginFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class SocialLoginTest extends SdkTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Answers the sign-in intent the login page started, as the host delivers an activity result. */
    private static void answer(LoginFragment screen, int resultCode, Intent data) {
        ShadowActivity sdk = shadowOf(screen.requireActivity());
        // The result is delivered against the intent the page started, so it reaches the request
        // that is pending.
        sdk.receiveResult(sdk.getNextStartedActivityForResult().intent, resultCode, data);
    }

    @Test
    public void facebookSignInLogsLuaInWithTheAccountLinkedToTheFacebookId() throws Exception {
        LoginFragment screen = loginScreen();
        screen.requireView().findViewById(R.id.btn_loginFacebook).performClick();
        // A Facebook answer carries the user id and the token; fb-42 must end up as the stored
        // user's fbId.
        answer(screen, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_USER_ID, "fb-42").putExtra(LoginManager.EXTRA_TOKEN, "fb-token"));

        JSONObject result = lua("onLoginResult");
        User user = new UserManager(app).getUser();
        assertEquals(0, result.getInt("code"));
        assertEquals(user.getUserId(), result.getString("userId"));
        assertEquals("fb-42", user.getFbId());
        assertFalse(analyticsCarry(user.getAccessToken()));
    }

    @Test
    public void googleSignInLogsLuaIn() throws Exception {
        LoginFragment screen = loginScreen();
        screen.requireView().findViewById(R.id.btn_loginGoogle).performClick();
        // A Google answer carries the account id and the id token under GoogleSignIn's extra
        // names.
        answer(screen, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, "gg-7").putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "gg-token"));

        JSONObject result = lua("onLoginResult");
        User user = new UserManager(app).getUser();
        assertEquals(0, result.getInt("code"));
        assertEquals(user.getUserId(), result.getString("userId"));
        assertFalse(analyticsCarry(user.getAccessToken()));
    }

    @Test
    public void aCancelledFacebookOrEmptyGoogleResultEnablesTheButtonsAgain() {
        LoginFragment screen = loginScreen();
        View facebook = screen.requireView().findViewById(R.id.btn_loginFacebook);
        View google = screen.requireView().findViewById(R.id.btn_loginGoogle);

        facebook.performClick();
        // While the Facebook sign-in is pending the Google button is disabled too, so only one
        // sign-in runs at a time.
        assertFalse(google.isEnabled());
        // A cancelled result with no data intent must only re-enable the buttons.
        answer(screen, Activity.RESULT_CANCELED, null);
        assertTrue(facebook.isEnabled() && google.isEnabled());

        google.performClick();
        assertFalse(facebook.isEnabled());
        // RESULT_OK without account extras counts as a Google failure; the toast starts with the
        // fail text and may carry more after it.
        answer(screen, Activity.RESULT_OK, new Intent());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.connect_account_gg_fail)));
        assertTrue(facebook.isEnabled() && google.isEnabled());
        // Neither failed attempt leaves a session behind.
        assertFalse(new UserManager(app).isLogged());
    }
}
