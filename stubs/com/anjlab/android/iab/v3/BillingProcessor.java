/** Stand-in for the anjlab in-app billing library (com.anjlab.android.iab.v3, 1.x call shapes): answers unpaid unless a test set the next purchase to succeed. */
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class BillingProcessor {
    private static final String TAG = "BillingProcessor";
    /** Error code reported to onBillingError when a purchase is not paid. */
    public static final int BILLING_ERROR_NOT_PAID = 3;

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private static volatile boolean nextPurchaseSucceeds;
    /** Products bought and not yet consumed, as the store keeps them for the account. */
    private static final Set<String> owned = Collections.synchronizedSet(new HashSet<String>());

    private final String licenseKey;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile IBillingHandler handler;

    /** For tests only: the next purchase (one) succeeds; the flag resets when that purchase uses it. */
    public static void setNextPurchaseSucceedsForTest() {
        nextPurchaseSucceeds = true;
    }

    /**
     * Binds to no billing service; onBillingInitialized is only posted to the main thread, where
     * anjlab first connects to the Play billing service.
     */
    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.licenseKey = licenseKey;
        this.handler = handler;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IBillingHandler h = BillingProcessor.this.handler;
                if (h != null) {
                    h.onBillingInitialized();
                }
            }
        });
    }

    /**
     * Only drops the id from the in-process set and returns whether it was there; anjlab's
     * consumePurchase asks the Play billing service to consume it.
     */
    public boolean consumePurchase(String productId) {
        return owned.remove(productId);
    }

    /**
     * Opens no purchase screen, so activity is unused; the test flag decides the answer, which is
     * posted to the handler on the main thread rather than arriving through handleActivityResult.
     */
    public boolean purchase(Activity activity, final String productId) {
        final boolean paid = nextPurchaseSucceeds;
        nextPurchaseSucceeds = false;
        final TransactionDetails details = paid ? newPurchase(productId) : null;
        if (paid) {
            owned.add(productId);
        }
        Log.d(TAG, "purchase " + productId + (paid ? ": paid, order " + details.purchaseInfo.purchaseData.orderId : ": not paid"));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IBillingHandler h = handler;
                if (h == null) {
                    return;
                }
                if (paid) {
                    h.onProductPurchased(productId, details);
                } else {
                    h.onBillingError(BILLING_ERROR_NOT_PAID, null);
                }
            }
        });
        return paid;
    }

    /**
     * Always false here; anjlab's version reads the purchase result for its own request code and
     * returns true when it handled it.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
        handler = null;
        Log.d(TAG, "release");
    }

    private TransactionDetails newPurchase(String productId) {
        SecureRandom random = new SecureRandom();
        String orderId = String.format("GPA.%04d-%04d-%04d-%05d", random.nextInt(10000), random.nextInt(10000),
                random.nextInt(10000), random.nextInt(100000));
        PurchaseData data = new PurchaseData();
        data.orderId = orderId;
        data.productId = productId;
        data.purchaseState = PurchaseState.PurchasedSuccessfully;
        String responseData;
        try {
            responseData = new JSONObject()
                    .put("orderId", orderId)
                    .put("productId", productId)
                    .put("purchaseState", 0)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new TransactionDetails(new PurchaseInfo(responseData, sign(responseData), data));
    }

    /** Not a real signature: a digest of the key and the receipt, so it differs per receipt. */
    private String sign(String responseData) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = digest.digest((licenseKey + "|" + responseData).getBytes("UTF-8"));
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
