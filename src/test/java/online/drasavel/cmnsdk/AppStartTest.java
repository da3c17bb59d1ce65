/*
 * Robolectric tests of start-up. The application must already hold the "All" topic, resend a
 * queued charge and then drop its cached config. The game activity must set the Cocos2d-x flags
 * and answer initSDK through Lua, with code 0 or code 1.
 */
package online.drasavel.cmnsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bririrex.sdk.SGApplication;
import com.google.firebase.messaging.FirebaseMessaging;

import online.drasavel.cmnsdk.managers.SessionManager;
import online.drasavel.cmnsdk.managers.UserManager;
import online.drasavel.cmnsdk.models.ChargeToGameModel;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppStartTest extends SdkTestBase {

    @Test
    public void appStartResendsQueuedChargesAndClearsTheCachedConfig() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("All"));
        // One charge is queued in the session before start-up; the app must send it to the
        // tracking path and empty the queue.
        SessionManager.getInstance().handleAddItemChargeToGame(new ChargeToGameModel("key", "token", "TX9", "pk_1",
                "GPA.1", "com.example.pack1", "", "sig", "receipt", "order-9", "s1", "android", "device-0001", "20260101000000", "sign"));
        // The cached config points the domain at the test server so the resend lands there. commit
        // writes it synchronously, before onCreate reads it.
        app.getSharedPreferences("user-manager-sdk", 0).edit()
                .putString("config-sdk", "{\"DomainAPI\":\"http://localhost:8787\",\"URL_IAP_Track\":\"iap/track\"}").commit();

        ((SGApplication) app).onCreate();

        // Sending happens off the test thread, so the test waits for both the server's count and
        // the empty queue.
        waitUntil(() -> server.trackedCount() == 1 && SessionManager.getInstance().getSessionChargeToGame().isEmpty());
        // After start-up the cached config is gone.
        assertNull(new UserManager(app).getConfig());
    }

    @Test
    public void gameActivitySetsTheFlagsAndInitAnswersByJson() throws Exception {
        assertTrue(Cocos2dxHelper.getBoolForKey("support_back", false));
        // With a default of true, only a stored false makes this pass, so the flag must have been
        // written as false.
        assertTrue(!Cocos2dxHelper.getBoolForKey("support_account_center", true));

        com.bririrex.sdk.GameSDKProxy.initSDK("{\"gameId\":1}", 3);
        assertEquals(0, lua("onInitResult").getInt("code"));
        // Unparsable JSON gives code 1 instead of an exception.
        com.bririrex.sdk.GameSDKProxy.initSDK("not json", 3);
        assertEquals(1, lua("onInitResult").getInt("code"));
    }
}
