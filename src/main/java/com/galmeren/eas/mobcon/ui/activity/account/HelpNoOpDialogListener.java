/*
 * Dialog click listener for the Help screen; its onClick takes no action and changes no state.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;

class HelpNoOpDialogListener implements DialogInterface.OnClickListener {
	
	private final Help help;
	
	HelpNoOpDialogListener(Help parent)	{
		this.help = parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

}
