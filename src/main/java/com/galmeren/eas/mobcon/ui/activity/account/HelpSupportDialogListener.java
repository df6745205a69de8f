/*
 * Starts a support email from the help support dialog. With no default account key it does
 * nothing. If the key has the separator after its first character, MessageCompose is called with
 * the numeric account id that follows the separator. Any other key opens ComposeEmail with compose
 * type 3 and the support address taken from resources.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.galmeren.conemail.activity.MessageCompose;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.mobcon.ui.activity.email.ComposeEmail;
import com.galmeren.eas.sorting.HashUtil;

class HelpSupportDialogListener implements DialogInterface.OnClickListener {

	private final HelpItemClickListener parent;
	
	HelpSupportDialogListener(HelpItemClickListener parent)	{
		this.parent = parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(HashUtil.defaultKey != null)	{
			// the part after the separator character is a numeric account id
			if (HashUtil.defaultKey.indexOf('\u001f') > 0)	{
				// A key that starts with the separator fails the greater-than-zero test and takes
				// the ComposeEmail branch instead.
				MessageCompose.composeTo(parent.help, "mailto:support@company.example", Long.parseLong(HashUtil.defaultKey.substring(HashUtil.defaultKey.indexOf('\u001f') + 1)));
				
			}	else	{
					Intent intent = new Intent(parent.help, ComposeEmail.class);
					Bundle state = new Bundle();
					state.putInt("COMPOSE_TYPE", 3);
					state.putString("GAL_ADDRESS", parent.help.getString(R.string.support_help));
					intent.putExtras(state);
					parent.help.startActivityForResult(intent, 2);
			}
		}
	}

}
