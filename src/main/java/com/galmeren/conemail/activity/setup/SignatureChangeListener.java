/*
 * Updates the signature preference from a new value and returns false so the framework skips its
 * own update. An empty value shows the hint resource as the summary.
 */
package com.galmeren.conemail.activity.setup;

import android.preference.Preference;

import com.galmeren.eas.mobcon.ui.activity.R;

final class SignatureChangeListener implements Preference.OnPreferenceChangeListener {

	final AccountSettings settings;

	SignatureChangeListener(AccountSettings settings) {
		this.settings = settings;
	}

	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		String s = newValue.toString();

		if (s == null || s.length() == 0)
			settings.signaturePref.setSummary(R.string.account_settings_signature_hint);
		else
			settings.signaturePref.setSummary(s);

		// The text is set to the value as given, even when the summary shows the hint.
		settings.signaturePref.setText(s);
		return false;
	}

}
