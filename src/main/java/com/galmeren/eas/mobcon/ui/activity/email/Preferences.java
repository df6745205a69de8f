package com.galmeren.eas.mobcon.ui.activity.email;

import android.preference.PreferenceActivity;

/**
 * Owner of PreferenceClickListener, which uses only the members this screen inherits. Nothing
 * opens it, so the manifest does not list it.
 */
public class Preferences extends PreferenceActivity {
}
