/*
 * Click handler that ignores which view was clicked. It asks the checkbox given at construction to
 * take focus in touch mode.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;
import android.widget.CheckBox;

/**
 * Moves touch focus to the given checkbox whichever view was clicked.
 */
final class AccountSettingsSslFocusListener implements android.view.View.OnClickListener
{

	AccountSettingsSslFocusListener(AccountSettings accountsettings, CheckBox checkbox1)
	{
		super();
		accountSettings = accountsettings;
		checkBox = checkbox1;
	}

	@Override
    public final void onClick(View view)
    {
        // This call enters touch mode if needed before focusing, and its success result is
        // dropped.
        checkBox.requestFocusFromTouch();
    }

    final AccountSettings accountSettings;
    private final CheckBox checkBox;
}
