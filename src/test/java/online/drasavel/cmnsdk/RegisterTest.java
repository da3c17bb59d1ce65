/*
 * Registers through the login screen's register tab and checks both sides: what Lua and
 * UserManager report on the device, and, through a direct HTTP login to the same local server,
 * that the server stored the account under the password's MD5. serverLogin bypasses the SDK, so
 * the second check does not depend on the app's own client.
 */
package online.drasavel.cmnsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import online.drasavel.cmnsdk.managers.UserManager;
import online.drasavel.cmnsdk.modules.auth.views.fragments.LoginFragment;
import online.drasavel.cmnsdk.modules.auth.views.fragments.RegisterFragment;
import online.drasavel.cmnsdk.utilities.HashUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends SdkTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The login screen's "register" button switches to the register tab. */
    private RegisterFragment registerPage() {
        LoginFragment login = loginScreen();
        login.requireView().findViewById(R.id.btn_register).performClick();
        // Searched from the login's activity, including child fragments, and only once the
        // register page has a view.
        return find(login.requireActivity(), RegisterFragment.class);
    }

    private static void register(RegisterFragment page, String userName, String password, String confirm) {
        View view = page.requireView();
        ((EditText) view.findViewById(R.id.et_userNameRegister)).setText(userName);
        ((EditText) view.findViewById(R.id.et_passwordRegister)).setText(password);
        ((EditText) view.findViewById(R.id.et_confirmPasswordRegister)).setText(confirm);
        view.findViewById(R.id.bt_register).performClick();
    }

    /** The user id the server answers to a login with this name and password hash. */
    private static String serverLogin(String userName, String passwordMd5) throws Exception {
        // Same fixed port as SdkServer.start in the base class; the two must change together.
        HttpURLConnection post = (HttpURLConnection) new URL("http://localhost:8787/login").openConnection();
        post.setDoOutput(true);
        // Values are concatenated without URL encoding, so a name containing & or = would split
        // into other form fields.
        post.getOutputStream().write(("UserName=" + userName + "&Password=" + passwordMd5).getBytes(StandardCharsets.UTF_8));
        String answer = new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The account comes back under r with its id as UserID; an answer without r makes
        // getJSONObject throw here.
        return new JSONObject(answer).getJSONObject("r").getString("UserID");
    }

    @Test
    public void registeringCreatesTheAccountAndLogsLuaIn() throws Exception {
        register(registerPage(), "newbie01", "secret1", "secret1");

        JSONObject result = lua("onLoginResult");
        UserManager users = new UserManager(app);
        assertEquals(0, result.getInt("code"));
        assertEquals(users.getUser().getUserId(), result.getString("userId"));
        assertEquals("newbie01", users.getUserNameLoginLast());
        // The server keeps the new account with the MD5 of the password.
        assertEquals(users.getUser().getUserId(), serverLogin("newbie01", HashUtils.INSTANCE.hashCodeMD5("secret1")));
    }

    @Test
    public void aWrongConfirmStopsAtTheFieldAndATakenNameIsRefusedByTheServer() {
        // The taken name is stored with a different password, so the refusal can only come from
        // the name.
        server.addAccount("player01", HashUtils.INSTANCE.hashCodeMD5("other1"), "");
        RegisterFragment page = registerPage();

        // First attempt: the mismatched confirm is caught on the page, and the hint becomes
        // visible with its message.
        register(page, "player02", "secret1", "secret2");
        TextView confirmHint = page.requireView().findViewById(R.id.tv_confirmPasswordRegisterHint);
        assertEquals(View.VISIBLE, confirmHint.getVisibility());
        assertEquals(app.getString(R.string.the_confirmation_password_is_incorrect), confirmHint.getText().toString());

        // Second attempt passes the page's checks; the server's refusal arrives as a toast only
        // after the request, hence waitUntil.
        register(page, "player01", "secret1", "secret1");
        waitUntil(() -> "User name already exists".equals(ShadowToast.getTextOfLatestToast()));
        UserManager users = new UserManager(app);
        assertFalse(users.isLogged());
        // A refused registration leaves no session and no remembered last login name.
        assertEquals("", users.getUserNameLoginLast());
    }
}
