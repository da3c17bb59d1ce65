/*
 * Tests the Java side of the Lua bridge: the exit dialog, expansion file paths, phone info,
 * resource-loading analytics, Base64 text, FCM topics and the signature check. Each reply is read
 * back with lua(), under the numeric callback id or the global function name that the call used.
 * waitUntil lets work done on other threads finish before the assertions run.
 */
package online.drasavel.cmnsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.bririrex.sdk.GameSDKProxy;
import com.bririrex.sdk.LuaHelper;
import com.google.firebase.messaging.FirebaseMessaging;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class BridgeCallsTest extends SdkTestBase {

    @Test
    public void exitDialogAnswersCancelWithOneAndOkWithZero() throws Exception {
        GameSDKProxy.onBackPressed("{}", 41);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Cancel answers callback 41 with code 1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(1, lua("41").getInt("code"));

        GameSDKProxy.onBackPressed("{}", 42);
        // This time the test waits for isShowing, because the first dialog already made
        // getLatestAlertDialog non-null.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // OK answers callback 42 with code 0.
        assertEquals(0, lua("42").getInt("code"));
    }

    @Test
    public void expansionPathNamesTheObbFilesAndBadJsonGetsNoReply() throws Exception {
        LuaHelper.getExpansionPath("{}", 7);

        JSONObject result = lua("7");
        // The paths follow the OBB naming main.<versionCode>.<package>.obb and
        // patch.<versionCode>.<package>.obb inside Android/obb/<package>/, here with versionCode
        // 1.
        String folder = Environment.getExternalStorageDirectory() + "/Android/obb/online.drasavel.cmnsdk/";
        assertEquals("1", result.getString("versionCode"));
        assertEquals(folder + "main.1.online.drasavel.cmnsdk.obb", result.getString("main"));
        assertEquals(folder + "patch.1.online.drasavel.cmnsdk.obb", result.getString("patch"));

        // The recorded calls are cleared so that any reply to the bad call would show up.
        Cocos2dxLuaJavaBridge.clearCalls();
        LuaHelper.getExpansionPath("not json", 8);
        waitUntil(() -> true);
        // For bad JSON no call at all reaches the bridge, not even an error reply.
        assertTrue(Cocos2dxLuaJavaBridge.CALLS.isEmpty());
    }

    @Test
    public void phoneInfoReachesTheGlobalSetPhoneInfos() throws Exception {
        LuaHelper.loadPhoneInfo();

        // Phone info goes to the global setPhoneInfos instead of a numbered callback.
        JSONObject info = lua("setPhoneInfos");
        DisplayMetrics metrics = game.getResources().getDisplayMetrics();
        assertEquals("device-0001", info.getString("deviceId"));
        // imei carries the same value as deviceId.
        assertEquals("device-0001", info.getString("imei"));
        // Resolution is width x height in pixels, as CommonUtil.getResolution builds it.
        assertEquals(metrics.widthPixels + "x" + metrics.heightPixels, info.getString("resolution"));
        assertEquals("android", info.getString("os"));
        assertEquals("online.drasavel.cmnsdk", info.getString("packageName"));
    }

    @Test
    public void resourceLoadingLogsOnlyTheStartAndEndEvents() {
        ShadowLog.clear();
        GameSDKProxy.res_load("{\"stateTag\":15}");
        GameSDKProxy.res_load("{\"stateTag\":16}");
        GameSDKProxy.res_load("{\"stateTag\":3}");
        // stateTag 15 and 16 log the start and end events; 3 and a missing tag log nothing, so
        // exactly two entries are expected.
        GameSDKProxy.res_load("{}");
        waitUntil(() -> true);

        String logged = ShadowLog.getLogsForTag("FirebaseAnalytics").toString();
        assertTrue(logged.contains("start_loading_data"));
        assertTrue(logged.contains("complete_loading_data"));
        assertEquals(2, ShadowLog.getLogsForTag("FirebaseAnalytics").size());
    }

    @Test
    public void base64HasNoLineBreaks() {
        // The 52 input bytes encode to 72 characters ending in == padding. Exact equality means
        // even a trailing newline would fail.
        assertEquals("YWJjZGVmZ2hpamtsbW5vcHFyc3R1dnd4eXphYmNkZWZnaGlqa2xtbm9wcXJzdHV2d3h5eg==",
                GameSDKProxy.getBase64("abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyz"));
    }

    @Test
    public void topicsAreSubscribedAndUnsubscribedThroughTheSdk() {
        SDKManager.INSTANCE.registerTopicFCM("news");
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("news"));
        // Unsubscribing must remove exactly the topic that was subscribed.
        SDKManager.INSTANCE.unRegisterTopicFCM("news");
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("news"));
    }

    @Test
    public void checkingTheSignatureOfAPackageNotInstalledDoesNotThrow() {
        // Passes as long as no exception escapes for a package that is not installed.
        LuaHelper.CheckSignature("com.example.notinstalled");
    }
}
