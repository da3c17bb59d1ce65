/** Stand-in for the anjlab in-app billing library (com.anjlab.android.iab.v3, 1.x call shapes): answers unpaid unless a test set the next purchase to succeed. */
package com.anjlab.android.iab.v3;

public class TransactionDetails {
    public final PurchaseInfo purchaseInfo;

    public TransactionDetails(PurchaseInfo purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
    }
}
