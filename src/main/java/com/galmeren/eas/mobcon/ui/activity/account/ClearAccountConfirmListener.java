/*
 * Runs when the user confirms clearing the account: it calls AccountSettings.performClearAccount
 * on the owning activity, then moves focus to the server field.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;
import android.widget.EditText;

import com.galmeren.eas.mobcon.ui.activity.R;

final class ClearAccountConfirmListener
	implements android.content.DialogInterface.OnClickListener
{

	ClearAccountConfirmListener(ClearAccountClickListener clearaccountclicklistener)
	{
		super();
		owner = clearaccountclicklistener;
	}

	@Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
		AccountSettings.performClearAccount(owner.accountSettings);
        ((EditText)owner.accountSettings.findViewById(R.id.txtAccSetServer)).requestFocus();
    }

    /**
     * Gives access to the AccountSettings activity through the click listener that built the
     * dialog.
     */
    final ClearAccountClickListener owner;
}
