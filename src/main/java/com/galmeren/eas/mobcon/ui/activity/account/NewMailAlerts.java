/*
 * Loads the vibrate flag and alert tone URI from the current account's settings row into
 * vibrateEnabled and toneUri. The checkbox shows the flag, and the tone button opens the system
 * notification tone picker as request 1. onActivityResult stores the picked tone back into
 * toneUri. The save and checkbox listeners get this activity and work on that same state.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sorting.HashUtil;

/**
 * New mail alerts: vibration (MAIL_ALERT_VIBRATE) and the alert tone (MAIL_ALERT_TONE, a tone URI
 * picked with the system tone picker, request 1).
 */
public class NewMailAlerts extends Activity {

	Context context;
	final BroadcastReceiver receiver = new NewMailAlertsReceiver(this);
	/**
	 * True only when MAIL_ALERT_VIBRATE is exactly 1.
	 */
	boolean vibrateEnabled = false;
	/**
	 * Never null after onCreate: a null column and a Silent pick both become "".
	 */
	String toneUri = "";
	private long pausedAt = 0;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EASSync.paused = false;
		context = this;
		setContentView(R.layout.newmailalerts);
		final AccountDatabase db = new AccountDatabase(this);
		try {
			final Cursor c = db.getAccounts("DB_EAS_SETTINGS" + HashUtil.currentKeyHash());
			if (c.moveToFirst()) {
				vibrateEnabled = c.getInt(c.getColumnIndexOrThrow("MAIL_ALERT_VIBRATE")) == 1;
				toneUri = c.getString(c.getColumnIndexOrThrow("MAIL_ALERT_TONE"));
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		// Needed because the tone button calls toneUri.length(), which would throw on null.
		if (toneUri == null) {
			toneUri = "";
		}
		final CheckBox vibrate = (CheckBox) findViewById(R.id.ChckEmNmailVibrate);
		vibrate.setChecked(vibrateEnabled);
		vibrate.setOnClickListener(new NewMailVibrateFocusListener(this, vibrate));
		((Button) findViewById(R.id.btnNewMailTone)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final Intent pick = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
						.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
				// A stored tone is preselected in the picker; with "" the picker opens without
				// one.
				if (toneUri.length() > 0) {
					pick.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(toneUri));
				}
				// Request code 1 is the one onActivityResult checks.
				startActivityForResult(pick, 1);
			}
		});
		((Button) findViewById(R.id.btnNewMailSave)).setOnClickListener(new NewMailAlertsSaveListener(this));
		((Button) findViewById(R.id.btnNewMailCancel)).setOnClickListener(new NewMailAlertsCancelListener(this));
	}

	/** Request 1: the picked tone ("" for silent). */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		EASSync.paused = false;
		if (PolicyManager.deviceWiped) {
			finish();
		} else if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			final Uri tone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			// The picker returns a null URI for Silent, stored as "".
			toneUri = tone == null ? "" : tone.toString();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		EASSync.paused = true;
		// Time of the last onPause in ms, handed to PausePinEntry.askIfDue on resume.
		pausedAt = System.currentTimeMillis();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(receiver, new IntentFilter("com.galmeren.eas.remotewipe"));
		if (EASSync.paused) {
			PausePinEntry.askIfDue(this, pausedAt);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// unregisterReceiver throws when not registered; that is swallowed.
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}
}
