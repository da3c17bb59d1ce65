/*
 * Shared harness for every SDK test: each test gets a fresh server, a fixed device id, an empty
 * record of Lua calls and a running MainActivity, and the server is stopped afterwards. Helpers
 * drive the SDK as Lua would, build the SDKActivity the game asked for, and locate fragments and
 * Lua payloads. Everything that depends on background answers goes through waitUntil, so callers
 * never read a result once and miss it.
 */
package online.drasavel.cmnsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bririrex.sdk.GameSDKProxy;
import com.example.testandroidbuild.MainActivity;

import java.util.List;
import java.util.function.BooleanSupplier;

import online.drasavel.cmnsdk.modules.auth.views.fragments.LoginFragment;
import online.drasavel.cmnsdk.modules.main.views.SDKActivity;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import sdkserver.SdkServer;

/**
 * Starts the server stand-in on the port the strings name and the game's activity, as the host
 * does, and waits for answers by idling the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected SdkServer server;
    protected MainActivity game;
    /**
     * Set only by sdkActivity; it stays null until a test opens an SDK screen, so
     * destroySdkActivityOnceFinished needs that call first.
     */
    protected ActivityController<SDKActivity> sdk;

    @Before
    public void startServerAndGame() throws Exception {
        server = SdkServer.start(8787);
        // Fixed before the game starts, so any ANDROID_ID read during launch is the same in every
        // test.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-0001");
        // CALLS is static, so calls left from an earlier test would otherwise satisfy lua() at
        // once with stale payloads.
        Cocos2dxLuaJavaBridge.clearCalls();
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void waitUntil(BooleanSupplier condition) {
        // Up to 500 rounds of idling plus a 20 ms sleep, about 10 seconds of sleeping in all,
        // before failing with "timed out".
        for (int i = 0; i < 500; i++) {
            // Idling first runs callbacks that background work posted to the main thread, and only
            // then is the condition checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt is rethrown unchecked so callers need not declare it.
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** The newest value Lua received for a function id or global name, waiting for one to arrive. */
    protected static JSONObject lua(String target) throws Exception {
        // A one-element array because the lambda cannot assign a local variable, only write into
        // an effectively final array.
        String[] found = {null};
        waitUntil(() -> {
            // The list is read under its own lock, so entries cannot be added by another thread in
            // the middle of the scan.
            synchronized (Cocos2dxLuaJavaBridge.CALLS) {
                for (String[] call : Cocos2dxLuaJavaBridge.CALLS) {
                    // The loop runs to the end instead of stopping at the first match, so the
                    // newest call wins, e.g. a second onLoginResult replaces the first.
                    if (call[0].equals(target)) {
                        found[0] = call[1];
                    }
                }
            }
            return found[0] != null;
        });
        // The payload is parsed as JSON, so a payload that is not JSON throws here.
        return new JSONObject(found[0]);
    }

    /** Whether an analytics event logged so far carries this text. */
    protected static boolean analyticsCarry(String text) {
        // Analytics events are looked for only in Robolectric's captured log lines under the
        // FirebaseAnalytics tag, by substring.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.contains(text));
    }

    /** The SDK screen the game's last call started. */
    protected SDKActivity sdkActivity() {
        // Each call consumes one recorded start, so two SDK screens need two calls in the order
        // they were started.
        Intent intent = shadowOf(game).getNextStartedActivity();
        // setup runs create, start and resume; the controller is kept so the lifecycle can be
        // finished later.
        sdk = Robolectric.buildActivity(SDKActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return sdk.get();
    }

    /** Android destroys a screen that finished; Robolectric leaves that to the test. */
    protected void destroySdkActivityOnceFinished() {
        waitUntil(() -> sdk.get().isFinishing());
        // Teardown runs only after finishing is seen, in lifecycle order.
        sdk.pause().stop().destroy();
    }

    /** Lua's login call and the login page of the SDK screen it opens. */
    protected LoginFragment loginScreen() {
        // The result of this login is read by tests under onLoginResult, not under the id 5.
        GameSDKProxy.login("{}", 5);
        return find(sdkActivity(), LoginFragment.class);
    }

    /** Fills in the login page and presses "login"; the answer reaches Lua as onLoginResult. */
    protected static void logIn(LoginFragment screen, String userName, String password) {
        ((EditText) screen.requireView().findViewById(R.id.et_userName)).setText(userName);
        ((EditText) screen.requireView().findViewById(R.id.et_password)).setText(password);
        screen.requireView().findViewById(R.id.btn_login).performClick();
    }

    /** The first shown fragment of the given class, searched through the dialogs' child fragments. */
    protected static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        Object[] found = {null};
        // The assignment inside the condition keeps the match the moment it is found, so no second
        // search is needed.
        waitUntil(() -> (found[0] = find(activity.getSupportFragmentManager().getFragments(), type)) != null);
        return type.cast(found[0]);
    }

    private static Fragment find(List<Fragment> fragments, Class<?> type) {
        for (Fragment fragment : fragments) {
            // A fragment counts only once it has a view, so callers can use requireView right
            // away.
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return fragment;
            }
            // Depth-first: a fragment's children are searched before its later siblings, and the
            // first match in that order wins.
            Fragment child = find(fragment.getChildFragmentManager().getFragments(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
