package com.galmeren.conemail.activity.setup;

import android.preference.Preference;

/**
 * Preference click listener that forwards to AccountSettings.onResetClicked and returns true to
 * mark the click as handled.
 */
final class ResetClickListener implements Preference.OnPreferenceClickListener {

	final AccountSettings settings;

	ResetClickListener(AccountSettings settings) {
		this.settings = settings;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		AccountSettings.onResetClicked(settings);
		return true;
	}

}
