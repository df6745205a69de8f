/*
 * When its dialog button is pressed, sets the account's wipe state to 1 and then calls
 * AccountSettings.reloadDialog, in that order.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;

final class ConfirmRetryListener implements android.content.DialogInterface.OnClickListener
{

	ConfirmRetryListener(AccountSettings accountsettings)
	{
		super();
		accountSettings = accountsettings;
	}

	@Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        accountSettings.account.setWipeState(1);
        accountSettings.reloadDialog();
    }

    final AccountSettings accountSettings;
}
