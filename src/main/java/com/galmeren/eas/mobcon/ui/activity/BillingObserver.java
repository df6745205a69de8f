/*
 * Base class for screens that receive billing callbacks. Subclasses implement the four abstract
 * handlers, and the final methods launch the purchase flow and deliver purchase state through the
 * given Handler. The constructor looks up startIntentSender on the activity by reflection. When
 * that method exists, startIntent calls it; otherwise it falls back to sending the PendingIntent
 * directly.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.Method;

public abstract class BillingObserver {

    public abstract void onPurchaseState(PurchaseState purchaseState, String data);

    public abstract void onPurchaseResponse(BillingResult responseCode);

    public abstract void onCheckBillingSupported(boolean billingSupported, String productId);

    public abstract void onRestoreResponse(BillingResult responseCode);

    private final Handler handler;
    private final Activity activity;

    public BillingObserver(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        try {
            // getMethod also finds inherited public methods. If the lookup fails, the field is
            // null, and that selects the PendingIntent.send path.
            startIntentSenderMethod = this.activity.getClass().getMethod(
                    "startIntentSender", startIntentSenderSignature );
        } catch (SecurityException e) {
            startIntentSenderMethod = null;
        } catch (NoSuchMethodException e) {
            startIntentSenderMethod = null;
        }
    }

    private static final Class[] startIntentSenderSignature = new Class[] {
        IntentSender.class, Intent.class,
        int.class, int.class, int.class
    };
    private Method startIntentSenderMethod;

    /**
     * Reused on each call; its five slots are overwritten in the order of
     * startIntentSenderSignature.
     */
    private Object[] startIntentArgs = new Object[5];

    final void startIntent(PendingIntent pendingIntent, Intent intent) {
        if (startIntentSenderMethod != null) {
            try {
                startIntentArgs[0] = pendingIntent.getIntentSender();
                startIntentArgs[1] = intent;
                // The three zeros fill the flagsMask, flagsValues and extraFlags parameters of
                // startIntentSender.
                startIntentArgs[2] = 0;
                startIntentArgs[3] = 0;
                startIntentArgs[4] = 0;
                startIntentSenderMethod.invoke(activity, startIntentArgs);
            } catch (Exception e) {
                // Failures are only logged; the caller gets no signal that the purchase screen did
                // not open.
                Log.e("PurchaseObserver", "error starting activity", e);
            }
        } else {
            try {
                pendingIntent.send(activity, 0, intent);
            } catch (PendingIntent.CanceledException e) {
                Log.e("PurchaseObserver", "error starting activity", e);
            }
        }
    }

    final void postPurchaseState(PurchaseState purchaseState, String signature, int responseCode, long purchaseTime, String developerPayload) {
        // Posting makes onPurchaseState run on the handler's thread, even when it is called from
        // the verification worker thread.
        handler.post(new PurchaseStateRunnable(this, purchaseState, signature, responseCode, purchaseTime, developerPayload));
    }
}
