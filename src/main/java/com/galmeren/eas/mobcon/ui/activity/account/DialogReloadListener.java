/*
 * Calls AccountSettings.reloadDialog when its dialog button is pressed, without changing any
 * account state.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;

final class DialogReloadListener implements android.content.DialogInterface.OnClickListener
{

	DialogReloadListener(AccountSettings accountsettings)
	{
		super();
		accountSettings = accountsettings;
	}

	@Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        accountSettings.reloadDialog();
    }

    final AccountSettings accountSettings;
}
