/*
 * Broadcast receiver that closes the provider list activity and clears the shared reminderActive
 * flag when its broadcast arrives, regardless of the intent's contents.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.sorting.AppState;

final class ProviderListFinishReceiver extends BroadcastReceiver {

  ProviderListFinishReceiver(ProviderList providers) {
    this.list = providers;
  }

  @Override
  public final void onReceive(final Context context, final Intent intent) {
      list.finish();
      AppState.reminderActive = false;
  }

  final ProviderList list;
}
