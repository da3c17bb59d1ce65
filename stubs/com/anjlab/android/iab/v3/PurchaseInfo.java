/** Stand-in for the anjlab in-app billing library (com.anjlab.android.iab.v3, 1.x call shapes): answers unpaid unless a test set the next purchase to succeed. */
package com.anjlab.android.iab.v3;

public class PurchaseInfo {
    public final String responseData;
    public final String signature;
    public final PurchaseData purchaseData;

    public PurchaseInfo(String responseData, String signature, PurchaseData purchaseData) {
        this.responseData = responseData;
        this.signature = signature;
        this.purchaseData = purchaseData;
    }
}
