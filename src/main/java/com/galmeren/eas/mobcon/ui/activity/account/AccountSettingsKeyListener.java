/*
 * Dialog key handler that, on the back key, sets an OK result on the AccountSettings activity and
 * finishes it.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

final class AccountSettingsKeyListener implements DialogInterface.OnKeyListener {

    final AccountSettings settings;

    AccountSettingsKeyListener(AccountSettings accountSettings) {
        super();
        settings = accountSettings;
    }


	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Key code 4 is KeyEvent.KEYCODE_BACK, and returning false leaves the key event
		// unconsumed.
		if (keyCode==4)	{
			settings.setResult(Activity.RESULT_OK);
			settings.finish();
		}
		return false;
	}

}
