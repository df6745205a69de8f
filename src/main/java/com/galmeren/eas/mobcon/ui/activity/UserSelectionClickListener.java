/*
 * Dialog button handler that deletes the account held by UserSelection through AccountManager,
 * using the static application context, then dismisses the dialog.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.content.DialogInterface;

final class UserSelectionClickListener implements DialogInterface.OnClickListener {

  UserSelectionClickListener(UserSelection account2) {
    this.selection = account2;
  }
  
  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    com.galmeren.eas.account.AccountManager.getInstance();
    com.galmeren.eas.account.AccountManager.deleteAccount(UserSelection.appContext, selection.account2.getId());
    dialog.dismiss();
  }

  final UserSelection selection;
}
