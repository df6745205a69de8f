/*
 * Worker started on its own thread by BillingManager.verifyPurchaseAsync. It sends the purchase
 * data through a BillingRequest, closes the request, then posts the response code to the current
 * observer. The observer is read under the BillingManager class lock, which setObserver and
 * clearObserver also take, so it cannot change between the null check and the post.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.content.Context;

final class PurchaseVerifyTask implements Runnable {

  PurchaseVerifyTask(Context context, String signature, String signedData, PurchaseState state, long nonce, String developerPayload) {
    this.context = context;
    this.signature = signature;
    this.signedData = signedData;
    this.state = state;
    this.nonce = nonce;
    this.developerPayload = developerPayload;
  }
  
  @Override
  public final void run() {
    final BillingRequest purchaseReq = new BillingRequest(this.context);
    int responseCode = purchaseReq.send(signature, signedData, state, nonce, developerPayload);
    purchaseReq.close();
    synchronized (BillingManager.class) {
      if (null != BillingManager.observer) {
        // The nonce goes into the purchaseTime parameter of postPurchaseState, and signedData into
        // the signature parameter.
        BillingManager.observer.postPurchaseState(state, signedData, responseCode, nonce, developerPayload);
      }
    }
  }

  private final Context context;
  private final String signature;
  private final String signedData;
  private final PurchaseState state;
  private final long nonce;
  private final String developerPayload;
}
