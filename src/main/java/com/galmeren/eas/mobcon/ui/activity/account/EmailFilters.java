/*
 * Edits the comma separated sender list stored in EMAIL_ALERT_FILTERS of the current account's
 * settings row. onCreate loads it into filterField, a directory pick comes back through
 * onActivityResult and is appended, and closeFilters writes the trimmed text back and finishes.
 * The lifecycle methods share the static EASSync.paused flag with pausedAt and keep the remote
 * wipe receiver registered while the screen is in front.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.EditText;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sorting.HashUtil;

/**
 * Email alert filters: the senders whose mail raises an alert (EMAIL_ALERT_FILTERS, comma
 * separated), typed or picked from the directory (SearchGAL, request 0, answer ADD_TO).
 */
public class EmailFilters extends Activity {

	final BroadcastReceiver receiver = new EmailFiltersReceiver(this);
	EditText filterField;
	/**
	 * Time of the last onPause in ms, handed to PausePinEntry.askIfDue on resume.
	 */
	private long pausedAt = 0;

	/** Stores the filter list and closes the screen. */
	static void closeFilters(final EmailFilters filters) {
		final AccountDatabase db = new AccountDatabase(filters);
		try {
			// Same table name that onCreate reads; trimming means an all-blank field is stored as
			// an empty string.
			db.updateRows("DB_EAS_SETTINGS" + HashUtil.currentKeyHash(), new String[] { "EMAIL_ALERT_FILTERS" },
					new String[] { filters.filterField.getText().toString().trim() });
		} finally {
			db.close();
		}
		filters.setResult(Activity.RESULT_OK);
		filters.finish();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EASSync.paused = false;
		setContentView(R.layout.emailfilters);
		filterField = (EditText) findViewById(R.id.txtEmailFilters);
		final AccountDatabase db = new AccountDatabase(this);
		try {
			final Cursor c = db.getAccounts("DB_EAS_SETTINGS" + HashUtil.currentKeyHash());
			// No settings row leaves the field empty; read failures are only printed.
			if (c.moveToFirst()) {
				filterField.setText(c.getString(c.getColumnIndexOrThrow("EMAIL_ALERT_FILTERS")));
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		findViewById(R.id.btnEmailFiltersSearch).setOnClickListener(new SearchGalClickListener(this));
		findViewById(R.id.btnEmailFiltersSave).setOnClickListener(new EmailFiltersCloseListener(this));
	}

	/** Request 0: the address picked in the directory is added to the list. */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		EASSync.paused = false;
		if (PolicyManager.deviceWiped) {
			finish();
		} else if (requestCode == 0 && data != null && data.getStringExtra("ADD_TO") != null) {
			final String list = filterField.getText().toString().trim();
			// A comma is added only when the list is non-empty and doesn't already end in one:
			// "a@x" plus "b@y" gives "a@x,b@y", "a@x," gives the same, "" gives "b@y". Duplicates
			// are not checked.
			filterField.setText(list.length() == 0 || list.endsWith(",") ? list + data.getStringExtra("ADD_TO").trim()
					: list + "," + data.getStringExtra("ADD_TO").trim());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		EASSync.paused = true;
		pausedAt = System.currentTimeMillis();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(receiver, new IntentFilter("com.galmeren.eas.remotewipe"));
		// Android delivers onActivityResult before onResume, which clears the flag, so a return
		// from a child screen skips this check.
		if (EASSync.paused) {
			PausePinEntry.askIfDue(this, pausedAt);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// unregisterReceiver throws when the receiver is not registered; that is swallowed
			// here.
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}
}
