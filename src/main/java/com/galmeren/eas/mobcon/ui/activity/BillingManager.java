/*
 * Static hub that forwards billing callbacks to a single registered BillingObserver and starts
 * purchase verification on a new thread. Callbacks are dropped while no observer is set. Setting
 * and clearing the observer synchronize on the class, which is the lock PurchaseVerifyTask takes
 * before it posts results.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class BillingManager {

    /**
     * Package-private so PurchaseVerifyTask can read it under the class lock; null means no screen
     * is listening.
     */
    static BillingObserver observer;

    public static synchronized void clearObserver() {
        observer = null;
    }

    public static void startIntent(PendingIntent pending, Intent intent) {
        if (null != observer) {
            observer.startIntent(pending, intent);
        }
    }

    /**
     * Returns at once. The task later posts to whichever observer is registered when it finishes,
     * not the one present when it started.
     */
    public static void verifyPurchaseAsync(Context context, final PurchaseState state, final String signedData, final String signature, final long nonce, final String developerPayload) {
        final PurchaseVerifyTask task = new PurchaseVerifyTask(context, signature, signedData, state, nonce, developerPayload);
        new Thread(task).start();
    }

    public static synchronized void setObserver(BillingObserver obs) {
        observer = obs;
    }

    /** Same as setObserver. */
    public static void register(BillingObserver obs) {
        setObserver(obs);
    }

    /** Same as clearObserver. */
    public static void unregister() {
        clearObserver();
    }

    public static void onPurchaseResponse(final BillingResult result) {
        if (null != observer) {
            observer.onPurchaseResponse(result);
        }
    }

    public static void onCheckBillingSupported(final boolean supported, final String productId) {
        if (null != observer) {
            observer.onCheckBillingSupported(supported, productId);
        }
    }
    
    public static void onRestoreResponse(final BillingResult result) {
        if (null != observer) {
            observer.onRestoreResponse(result);
        }
    }
}
