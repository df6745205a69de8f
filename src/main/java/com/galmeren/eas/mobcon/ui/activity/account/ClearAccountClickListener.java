/*
 * Handles the clear-account button by making the OK button clickable again and asking for
 * confirmation. "Yes" runs ClearAccountConfirmListener and "No" runs ClearAccountCancelListener,
 * and both get this listener to reach AccountSettings.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.galmeren.eas.mobcon.ui.activity.R;

final class ClearAccountClickListener implements android.view.View.OnClickListener
{

	ClearAccountClickListener(AccountSettings accountsettings)
	{
		super();
		accountSettings = accountsettings;
	}

	@Override
    public final void onClick(View view)
    {
        // The OK button is touched only when the layout has it.
        Button button = (Button)accountSettings.findViewById(R.id.btnAccSetOk);
        if(button != null)
            button.setClickable(true);
        (new AlertDialog.Builder(accountSettings)).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.title_account_setup).setMessage(R.string.account_clear_alert).setPositiveButton("Yes", new ClearAccountConfirmListener(this)).setNegativeButton("No", new ClearAccountCancelListener(this)).create().show();
    }

    final AccountSettings accountSettings;
}
