/*
 * Click handler for a provider button. The button's id, set to its row position by
 * ProviderListAdapter, picks the account type. Type 18 starts setup, type 15 only shows an alert,
 * and any other type opens AccountSettings for a result.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.content.Intent;
import android.view.View;

import com.galmeren.eas.mobcon.ui.activity.account.AccountSettings;

final class ProviderItemClickListener implements View.OnClickListener {

  ProviderItemClickListener(ProviderListAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public final void onClick(final View view) {
    switch(view.getId()) {
      case 0:
        ProviderList.accountType = 17;
        break;
      case 1:
        ProviderList.accountType = 15;
          ProviderList.showAlert(adapter.list, adapter.list.getString(R.string.google_alert));
        break;
      case 2:
        ProviderList.accountType = 18;
        break;
      // Any other id keeps the previous static accountType, so the branch below acts on whatever
      // was chosen last.
      default:
        break;
    }
    if(ProviderList.accountType == 18) {
      ProviderList.startSetup(adapter.list);
    } else if(ProviderList.accountType != 15){
      final Intent settingsIntent = new Intent(adapter.activity, AccountSettings.class);
      adapter.list.extras.putShort("Account Type", ProviderList.accountType);
      settingsIntent.putExtras(adapter.list.extras);
      adapter.activity.startActivityForResult(settingsIntent, 7);
    }
  }

  final ProviderListAdapter adapter;
}
