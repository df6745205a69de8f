/*
 * Shows the label of a newly chosen interval as the list preference's summary and sets the value
 * directly, returning false so the framework skips its own update.
 */
package com.galmeren.conemail.activity.setup;

import android.preference.Preference;

final class IntervalChangeListener implements Preference.OnPreferenceChangeListener {

	final AccountSettings settings;

	IntervalChangeListener(AccountSettings settings) {
		this.settings = settings;
	}

	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {

		String s = newValue.toString();
		int index = settings.intervalPref.findIndexOfValue(s);

		// The new value must be one of the list's entry values, because its index selects the
		// label to show.
		settings.intervalPref.setSummary(settings.intervalPref.getEntries()[index]);
		settings.intervalPref.setValue(s);
		return false;
	}

}
