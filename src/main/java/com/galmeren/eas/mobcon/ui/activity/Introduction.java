package com.galmeren.eas.mobcon.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Explains what the app does before the account setup starts; its button opens UserSelection,
 * whose result goes back to EASSync.
 */
public class Introduction extends Activity {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.introduction);
		findViewById(R.id.btnintro).setOnClickListener(new OpenUserSelectionListener(this, this));
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 7) {
			setResult(resultCode, data);
			finish();
		}
	}
}
