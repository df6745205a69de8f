package com.galmeren.eas.mobcon.ui.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Explains what the app does before the account setup starts; its button opens UserSelection.
 */
public class Introduction extends Activity {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.introduction);
	}
}
