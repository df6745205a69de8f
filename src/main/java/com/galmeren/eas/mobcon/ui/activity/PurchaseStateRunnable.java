/*
 * Runnable that carries a purchase result onto the observer's handler thread and calls
 * onPurchaseState there. The string it passes on is the one postPurchaseState received as
 * signature, which PurchaseVerifyTask fills with the signed data.
 */
package com.galmeren.eas.mobcon.ui.activity;

final class PurchaseStateRunnable implements Runnable {

  PurchaseStateRunnable(BillingObserver observer, PurchaseState state, 
                        String signature, int responseCode, long purchaseTime, String developerPayload) {
    this.observer = observer;
    this.state = state;
    this.signature = signature;
    this.responseCode = responseCode;
    this.purchaseTime = purchaseTime;
    this.developerPayload = developerPayload;
  }
  
  @Override
  public final void run() {
    observer.onPurchaseState(state, signature);
  }
  
  final BillingObserver observer;
  private final PurchaseState state;
  private final String signature;
  private final int responseCode;
  private final long purchaseTime;
  private final String developerPayload;
}
