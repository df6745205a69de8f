/*
 * D-pad center handler that mirrors the provider click handler. It takes the choice from the
 * spinner's selectedIndex instead of a view id.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.galmeren.eas.mobcon.ui.activity.account.AccountSettings;

final class ProviderKeyListener implements View.OnKeyListener {

  ProviderKeyListener(ProviderList providers) {
    this.list = providers;
  }
  
  @Override
  public final boolean onKey(final View view, final int keyCode, final KeyEvent event) {
    if(KeyEvent.KEYCODE_DPAD_CENTER == keyCode) {
      // selectedIndex is kept current by ProviderSpinnerListener. An index outside 0 to 2 leaves
      // the previous accountType in place.
      switch(list.selectedIndex) {
        case 0:
          ProviderList.accountType = 17;
          break;
        case 1:
          ProviderList.accountType = 15;
          ProviderList.showAlert(list, list.getString(R.string.google_alert));
          break;
        case 2:
          ProviderList.accountType = 18;
          break;
      }
      if(ProviderList.accountType == 18) {
        ProviderList.startSetup(list);
      } else if(ProviderList.accountType != 15){
        final Intent settingsIntent = new Intent(list.getApplicationContext(), AccountSettings.class);
        list.extras.putShort("Account Type", ProviderList.accountType);
        settingsIntent.putExtras(list.extras);
          list.startActivityForResult(settingsIntent, 7);
      }
    }
    // Returning false lets the view still handle the key normally after this runs.
    return false;
  }
  
  final ProviderList list;
}
