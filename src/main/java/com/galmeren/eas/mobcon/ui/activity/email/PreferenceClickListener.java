/*
 * On a preference click, shows a long toast and writes the msg_pref_clicked string under the key
 * myCustomPref in the private myCustomSharedPrefs file.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.widget.Toast;

import com.galmeren.eas.mobcon.ui.activity.R;

final class PreferenceClickListener implements
	Preference.OnPreferenceClickListener {

    PreferenceClickListener(final Preferences preferences) {
	this.preferences = preferences;
    }

    final Preferences preferences;

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
	Toast.makeText(
		preferences.getBaseContext(),
		R.string.msg_custom_pref_clicked, Toast.LENGTH_LONG).show();
	SharedPreferences.Editor customPref = preferences
		.getSharedPreferences("myCustomSharedPrefs", Context.MODE_PRIVATE).edit();
	customPref.putString("myCustomPref", preferences
		.getString(R.string.msg_pref_clicked));
	// commit writes synchronously on the calling thread; returning true marks the click as handled
	// so no default handling follows.
	customPref.commit();
	return true;
    }
}
