/*
 * Dialog button handler that fixes the shared account type at 15 and opens AccountSettings for a
 * result, passing the type through the provider list's shared extras bundle.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.galmeren.eas.mobcon.ui.activity.account.AccountSettings;

final class AccountTypeDialogClickListener implements DialogInterface.OnClickListener {

  AccountTypeDialogClickListener(ProviderList providers) {
    this.list = providers;
  }
  
  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    ProviderList.accountType = 15;
    final Intent settingsIntent = new Intent(list.getApplicationContext(), AccountSettings.class);
    list.extras.putShort("Account Type", ProviderList.accountType);
    settingsIntent.putExtras(list.extras);
    // Request code 7 tags the result delivered back to the list activity.
    list.startActivityForResult(settingsIntent, 7);
    dialog.dismiss();
  }
  
  final ProviderList list;
}
