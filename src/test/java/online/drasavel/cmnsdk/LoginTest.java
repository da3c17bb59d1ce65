package online.drasavel.cmnsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bririrex.sdk.GameSDKProxy;

import online.drasavel.cmnsdk.managers.UserManager;
import online.drasavel.cmnsdk.modules.auth.views.fragments.LoginFragment;
import online.drasavel.cmnsdk.utilities.HashUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends SdkTestBase {

    private LoginFragment openLogin() {
        GameSDKProxy.login("{}", 5);
        return find(sdkActivity(), LoginFragment.class);
    }

    private static void login(LoginFragment screen, String userName, String password) {
        ((EditText) screen.requireView().findViewById(R.id.et_userName)).setText(userName);
        ((EditText) screen.requireView().findViewById(R.id.et_password)).setText(password);
        screen.requireView().findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void accountLoginHandsTheServersAccountToLua() throws Exception {
        String userId = server.addAccount("player01", HashUtils.INSTANCE.hashCodeMD5("secret1"), "p@example.com");

        login(openLogin(), "player01", "secret1");

        JSONObject result = lua("onLoginResult");
        UserManager userManager = new UserManager(RuntimeEnvironment.getApplication());
        assertEquals(0, result.getInt("code"));
        assertEquals(userId, result.getString("userId"));
        assertEquals(userId, result.getString("account"));
        assertEquals(userManager.getUser().getAccessToken(), result.getString("token"));
        assertEquals("player01", userManager.getUserNameLoginLast());
    }
}
