/*
 * Keeps the choices in static fields, so the dialogs are built from the values current when they
 * are created and saveAccount reads the same values back. onCreate narrows the default collections
 * for account types 14 to 16 before any dialog can appear. Each screen button gets its own
 * listener object holding this activity. onResume registers the remote wipe receiver, and
 * saveAccount ends the screen with an OK result.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Button;

import com.galmeren.eas.mobcon.ui.activity.ProviderList;
import com.galmeren.eas.mobcon.ui.activity.R;

/**
 * Advanced settings of an account being set up (AccountSettings, request 0): what to sync
 * (dialog 0) and direct push (dialog 1). Save returns SYNC_COLLECTION, DIRECT_PUSH,
 * PERIODIC_SYNC and MAIL_SETTINGS.
 */
public class Advanced extends Activity {

	/** Chosen collections, "EMAIL,CONTACT,CALENDAR,TASKS" by default. */
	static String syncTypes = "EMAIL,CONTACT,CALENDAR,TASKS";
	/** 1 direct push on, 0 off. */
	static int directPushMode = 1;
	/** Set once advanced settings are saved; the setup screens clear them again. */
	static boolean changed = false;
	/**
	 * Public flag set together with changed in saveAccount, so code outside this package can see
	 * that advanced settings were saved.
	 */
	public static boolean settingsChanged = false;
	/**
	 * True from the receiver registration in onResume until saveAccount clears it.
	 */
	static boolean registered = false;

	final BroadcastReceiver receiver = new AdvancedFinishReceiver(this);
	boolean selectionMade = true;

	/** Debug trace hook; it records nothing. */
	static void AccountUtils() {
	}

	/** Returns the choices to the account screen. */
	final void saveAccount() {
		registered = false;
		changed = true;
		settingsChanged = true;
		final Intent data = new Intent();
		data.putExtra("SYNC_COLLECTION", syncTypes);
		// The push mode travels as text, so directPushMode 1 is returned as "1".
		data.putExtra("DIRECT_PUSH", String.valueOf(directPushMode));
		// These two extras are fixed values here, not choices made on this screen.
		data.putExtra("PERIODIC_SYNC", "0");
		data.putExtra("MAIL_SETTINGS", "2");
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advanced);
		final short type = ProviderList.accountType;
		// For types 14 to 16 the tasks collection is dropped, matching the shorter list that
		// dialog 0 offers for those types.
		if (type == 14 || type == 15 || type == 16) {
			syncTypes = "EMAIL,CONTACT,CALENDAR";
		}
		((Button) findViewById(R.id.btnAdvWhatToSync)).setOnClickListener(new ShowFirstDialogListener(this));
		((Button) findViewById(R.id.btnAdvAutoSync)).setOnClickListener(new ShowSecondDialogListener(this));
		((Button) findViewById(R.id.btnAdvSave)).setOnClickListener(new UnregisterAndSaveListener(this));
		((Button) findViewById(R.id.btnAdvCancel)).setOnClickListener(new CancelAdvancedListener(this));
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Id 0 builds the collection chooser, passing null as the checked array so no box starts
		// checked.
		if (id == 0) {
			final short type = ProviderList.accountType;
			return builder.setTitle(R.string.what_sync)
					.setMultiChoiceItems(type == 14 || type == 15 || type == 16 ? R.array.what_to_sync_zl : R.array.what_to_sync,
							null, new SelectAllChoiceListener(this))
					.setPositiveButton(android.R.string.ok, new SyncTypeDialogListener(this)).create();
		}
		if (id == 1) {
			// The single checkbox starts checked only when directPushMode is 1.
			return builder.setTitle(R.string.label_direct_push)
					.setMultiChoiceItems(new String[] { getString(R.string.direct_push_message) },
							new boolean[] { directPushMode == 1 }, new NoOpMultiChoiceListener(this))
					.setPositiveButton(android.R.string.ok, new DirectPushChoiceListener(this))
					.setNegativeButton(android.R.string.cancel, new NoOpClickListener(this)).create();
		}
		// Any id other than 0 or 1 returns null, so no dialog is created for it.
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume, so this screen keeps listening for the remote wipe broadcast
		// while it is in front.
		registerReceiver(receiver, new IntentFilter("com.galmeren.eas.remotewipe"));
		registered = true;
	}
}
