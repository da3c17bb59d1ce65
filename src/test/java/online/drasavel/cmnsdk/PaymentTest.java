/*
 * Exercises GameSDKProxy.pay end to end. Every test starts logged in through the login screen; pay
 * sends the JSON param over the bridge, builds the SDK payment screen the game started and reads
 * the code Lua received under the numeric function id. A successful purchase must be armed per
 * test with BillingProcessor.setNextPurchaseSucceedsForTest, and the unarmed test gets code 1.
 * Outcomes are judged by the orders the local SdkServer recorded as charged, the session's pending
 * charges and the latest toast.
 */
package online.drasavel.cmnsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.bririrex.sdk.GameSDKProxy;

import java.util.Collections;

import online.drasavel.cmnsdk.managers.SessionManager;
import online.drasavel.cmnsdk.utilities.HashUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

public class PaymentTest extends SdkTestBase {

    @Before
    public void logIn() throws Exception {
        server.addAccount("payer01", HashUtils.INSTANCE.hashCodeMD5("secret1"), "p@example.com");
        logIn(loginScreen(), "payer01", "secret1");
        assertEquals(0, lua("onLoginResult").getInt("code"));
    }

    /** Every key GameSDKProxy.pay reads. */
    private static JSONObject param(String productId, String orderId) throws Exception {
        // Keys must stay complete and correctly typed: the last tests remove serverId and make
        // roleLevel a string to show that a bad param fails before any screen opens.
        return new JSONObject().put("productName", "Pack").put("productId", productId).put("serverId", "s1")
                .put("serverName", "Server 1").put("roleId", "r1").put("roleName", "Hero").put("vipLevel", "0")
                .put("roleLevel", 10).put("unionName", "").put("amount", 20000).put("currency", 1)
                .put("notifyUrl", "http://localhost/notify").put("extInfo", "ext").put("orderID", orderId);
    }

    /** Lua's pay call, the payment screen it starts, and what the pay callback receives. */
    private int pay(JSONObject param, int functionId) throws Exception {
        GameSDKProxy.pay(param.toString(), functionId);
        // Robolectric records a started activity instead of launching it, so the payment screen
        // only runs once it is built here.
        sdkActivity();
        // The function id doubles as the Lua target name, e.g. 11 is read back under "11".
        return lua(String.valueOf(functionId)).getInt("code");
    }

    @Test
    public void paidPurchaseIsChargedOnceAndAnswersCodeZero() throws Exception {
        // Arms a successful purchase for the BillingProcessor the payment screen uses.
        BillingProcessor.setNextPurchaseSucceedsForTest();

        assertEquals(0, pay(param("pk_2", "game-order-1"), 11));

        assertEquals(Collections.singletonList("game-order-1"), server.chargedOrders());
        // Once the charge is reported, the session's list of orders still to charge to the game
        // must be empty again.
        assertTrue(SessionManager.getInstance().getSessionChargeToGame().isEmpty());
    }

    @Test
    public void unpaidPurchaseAnswersCodeOneAndChargesNothing() throws Exception {
        assertEquals(1, pay(param("pk_1", "game-order-2"), 12));

        assertTrue(server.chargedOrders().isEmpty());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.payment_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void productOutsideTheCatalogueAnswersCodeOne() throws Exception {
        assertEquals(1, pay(param("pk_unknown", "game-order-3"), 13));

        assertTrue(server.chargedOrders().isEmpty());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_matching_packages_found),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTokenTheServerNoLongerKnowsAnswersCodeOneWithTheServersMessage() throws Exception {
        // A freshly started server has none of the logins made in @Before, so the stored access
        // token is unknown to it; assigning the field makes @After stop this new instance.
        server.stop();
        server = SdkServer.start(8787);

        assertEquals(1, pay(param("pk_1", "game-order-6"), 16));

        assertEquals("Access token is invalid or expired", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badLuaParamAnswersCodeOneWithoutOpeningThePayment() throws Exception {
        JSONObject missingKey = param("pk_1", "game-order-4");
        missingKey.remove("serverId");
        GameSDKProxy.pay(missingKey.toString(), 14);
        // A string where roleLevel needs a number must fail just as a missing key does.
        GameSDKProxy.pay(param("pk_1", "game-order-5").put("roleLevel", "ten").toString(), 15);

        assertEquals(1, lua("14").getInt("code"));
        assertEquals(1, lua("15").getInt("code"));
        // Neither bad call started an SDK screen.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void anEarlierPurchaseStillOwnedIsConsumedAndThePaymentGoesOn() throws Exception {
        BillingProcessor.setNextPurchaseSucceedsForTest();
        // This first armed purchase is spent on a direct purchase, leaving a product owned before
        // pay runs; the flag is then armed again for the payment itself.
        new BillingProcessor(game, "key", null).purchase(game, "com.example.pack1");
        BillingProcessor.setNextPurchaseSucceedsForTest();

        assertEquals(0, pay(param("pk_1", "game-order-7"), 17));

        assertEquals(Collections.singletonList("game-order-7"), server.chargedOrders());
    }

    @Test
    public void aPackageListWithoutPackagesAnswersCodeOne() throws Exception {
        // The next iap/packages answer carries e 0 but no r field, so reading the package list
        // fails with JSONObject's own message, shown as the toast below.
        server.answerNextWith("iap/packages", "{\"e\":0}");

        assertEquals(1, pay(param("pk_1", "game-order-8"), 18));

        assertEquals("No value for r", ShadowToast.getTextOfLatestToast());
    }
}
