/*
 * Copies a new account-name value into the preference's summary and text directly, and returns
 * false so the preference framework does not apply the change itself.
 */
package com.galmeren.conemail.activity.setup;

import android.preference.Preference;

final class AccountNameChangeListener implements Preference.OnPreferenceChangeListener {

	final AccountSettings settings;

	AccountNameChangeListener(AccountSettings settings) {
		this.settings = settings;
	}

	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		String s = newValue.toString();
		settings.accountNamePref.setSummary(s);
		settings.accountNamePref.setText(s);
		return false;
	}

}
