/*
 * Handles the Advanced button on the account settings screen. After validateInput passes, it opens
 * the Advanced activity only when at least one of server name, SSL, username, domain or email
 * differs from the stored account, and otherwise it shows a warning dialog and returns.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sorting.HashUtil;

final class AdvancedClickListener implements android.view.View.OnClickListener
{

	AdvancedClickListener(AccountSettings accountsettings, Button button1)
	{
		super();
		accountSettings = accountsettings;
		button = button1;
	}

	@Override
    public final void onClick(View view)
    {
        if(accountSettings.validateInput())
            if(accountSettings.serverName.trim().equals(accountSettings.account.getServerName().trim()) && accountSettings.ssl == accountSettings.account.getSsl() && accountSettings.username.equals(accountSettings.account.getUsername()) && accountSettings.domain.equals(accountSettings.account.getDomain()) && accountSettings.email.equals(accountSettings.account.getEmail()))
            {
                // The OK button is made clickable again, if it exists, before the warning shows.
                Button button1 = (Button)accountSettings.findViewById(R.id.btnAccSetOk);
                if(button1 != null)
                    button1.setClickable(true);
                (new AlertDialog.Builder(accountSettings)).setTitle(R.string.title_account_setup).setMessage(R.string.warning_advanced).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.ok, null).create().show();
                return;
            } else
            {
                // The key comes from the email field's text as typed, without trimming, and
                // Advanced reports back under request code 0.
                HashUtil.defaultKey = ((EditText)accountSettings.findViewById(R.id.txtAccSetEmailAdd)).getText().toString();
                Intent intent = new Intent(accountSettings.context, Advanced.class);
                accountSettings.startActivityForResult(intent, 0);
            }
        // Runs when validation fails or after Advanced starts, but not after the warning.
        button.requestFocusFromTouch();
    }

    final AccountSettings accountSettings;
    private final Button button;
}
