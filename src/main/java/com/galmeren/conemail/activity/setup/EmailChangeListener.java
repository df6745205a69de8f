/*
 * Writes a new email value into the email preference's summary and text directly, and returns
 * false so the preference framework does not apply the change itself.
 */
package com.galmeren.conemail.activity.setup;

import android.preference.Preference;

final class EmailChangeListener implements Preference.OnPreferenceChangeListener {

	final AccountSettings settings;

	EmailChangeListener(AccountSettings settings) {
		this.settings = settings;
	}

	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		String s = newValue.toString();
		settings.emailPref.setSummary(s);
		settings.emailPref.setText(s);
		return false;
	}

}
