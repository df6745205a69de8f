/*
 * On confirmation, deletes the account with the email that AccountSettings holds through
 * AccountManager, on the calling thread, then notifies AccountSettings through onAccountDeleted.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;

import com.galmeren.eas.account.AccountManager;

final class RemovePartnershipListener
	implements android.content.DialogInterface.OnClickListener
{

	RemovePartnershipListener(AccountSettings accountsettings)
	{
		super();
		accountSettings = accountsettings;
	}

	@Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        AccountManager accountmanager = AccountManager.getInstance();
        accountmanager.deleteAccount(accountSettings.context, accountSettings.account.getEmail());
        accountSettings.onAccountDeleted();
    }

    final AccountSettings accountSettings;
}
