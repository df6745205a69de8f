/*
 * Preference click listener that forwards to AccountSettings.onClearClicked and returns true to
 * mark the click as handled.
 */
package com.galmeren.conemail.activity.setup;

import android.preference.Preference;

final class ClearClickListener implements Preference.OnPreferenceClickListener {

	final AccountSettings settings;

	ClearClickListener(AccountSettings settings) {
		this.settings = settings;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		AccountSettings.onClearClicked(settings);
		return true;
	}

}
