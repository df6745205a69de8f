/*
 * Handles "No" in the clear-account confirmation by doing nothing, so the dialog closes and the
 * account is left as it was.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;

final class ClearAccountCancelListener
	implements android.content.DialogInterface.OnClickListener
{

	ClearAccountCancelListener(ClearAccountClickListener clearaccountclicklistener)
	{
		super();
		owner = clearaccountclicklistener;
	}

	@Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
    }

    final ClearAccountClickListener owner;
}
