/*
 * Closes AccountSettings when the dialog button is pressed, but only if PolicyManager reports that
 * the device was wiped. Otherwise the click just dismisses the dialog.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyManager;

final class FinishOnClickListener
	implements android.content.DialogInterface.OnClickListener
{

	FinishOnClickListener(AccountSettings accountsettings)
	{
		super();
		accountSettings = accountsettings;
	}

	@Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        if(PolicyManager.deviceWiped)
            accountSettings.finish();
    }

    final AccountSettings accountSettings;
}
