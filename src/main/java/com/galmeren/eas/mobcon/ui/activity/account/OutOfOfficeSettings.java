/*
 * Edits the out of office replies: one message for senders inside the organisation, one for
 * senders outside, and two flags for known and unknown outside senders. When the caller's intent
 * has ALREADY_SET, the two texts and flags come from its extras; otherwise the form starts with
 * empty text and unchecked boxes. The views are then handed to the checkbox, save and cancel
 * listeners, which act on this activity. A remote-wipe receiver is registered on each resume and
 * removed on stop.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galmeren.eas.mobcon.ui.activity.R;

/**
 * The out of office replies: the message to senders inside the organisation and the one to
 * senders outside, sent to known and/or unknown outside senders. Save returns them (request 0).
 */
public class OutOfOfficeSettings extends Activity {

	/**
	 * Listens for "com.galmeren.eas.remotewipe" from onResume until onStop.
	 */
	final BroadcastReceiver receiver = new OutOfOfficeSettingsReceiver(this);
	String internalMsg = "";
	String externalMsg = "";
	boolean knownSenderChecked = false;
	boolean unknownSenderChecked = false;
	/** The unknown senders choice the screen was opened with. */
	boolean savedUnknownSender = false;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.outofofficesettings);
		final Intent given = getIntent();
		if (given.getBooleanExtra("ALREADY_SET", false)) {
			// The texts are taken as given; they are not checked for null here.
			internalMsg = given.getStringExtra("INTERNAL_MSG");
			externalMsg = given.getStringExtra("EXTERNAL_MSG");
			// The flags arrive as strings, and only an exact, case-sensitive "true" checks a box.
			// For example, "TRUE" or a missing extra leaves it false.
			knownSenderChecked = "true".equals(given.getStringExtra("EXTERNAL_KNOWN_SENDER"));
			unknownSenderChecked = "true".equals(given.getStringExtra("EXTERNAL_UNKNOWN_SENDER"));
			// This copy is taken before any click can change unknownSenderChecked.
			savedUnknownSender = unknownSenderChecked;
		}
		final EditText internal = (EditText) findViewById(R.id.txtOofInternal);
		final EditText external = (EditText) findViewById(R.id.txtOofExternal);
		final CheckBox known = (CheckBox) findViewById(R.id.chkOofKnown);
		final CheckBox unknown = (CheckBox) findViewById(R.id.chkOofUnknown);
		// Without ALREADY_SET these are the field defaults, "" and false.
		internal.setText(internalMsg);
		external.setText(externalMsg);
		known.setChecked(knownSenderChecked);
		unknown.setChecked(unknownSenderChecked);
		// Each checkbox listener gets the activity and its own box.
		known.setOnClickListener(new OutOfOfficeKnownSenderListener(this, known));
		unknown.setOnClickListener(new OutOfOfficeUnknownSenderListener(this, unknown));
		findViewById(R.id.btnOofSettingsSave).setOnClickListener(
				new OutOfOfficeSettingsSaveListener(this, internal, external, known, unknown));
		findViewById(R.id.btnOofSettingsCancel).setOnClickListener(new OutOfOfficeSettingsCancelListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(receiver, new IntentFilter("com.galmeren.eas.remotewipe"));
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered. The empty catch keeps onStop from failing in that case.
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}
}
