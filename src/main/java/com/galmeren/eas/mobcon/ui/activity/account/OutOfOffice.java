package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.sync2.SyncHelper;

/**
 * Out of office on the server (Settings command): off (oofState 0), on (1) or on from a start to an
 * end date (2), with the reply to senders inside and outside (OutOfOfficeSettings, request 0) and
 * the range (OutOfOfficeDatePicker, request 1). Save sends it behind the progress screen (request 9).
 */
public class OutOfOffice extends Activity {

	Account account;
	CheckBox enabledBox;
	int oofState = 0;
	boolean pickingDates = false;
	/** The range as the picker gives it: dates yyyy-MM-dd and times HH:mm:ss, in UTC. */
	String startDate = "";
	String endDate = "";
	String startTime = "";
	String endTime = "";
	/** Set once the messages were edited. */
	boolean alreadySet = false;
	String internalMsg = "";
	String externalMsg = "";
	/** Audiences of the reply, "true" or "false". */
	String senderInside = "true";
	String externalKnown = "false";
	String externalUnknown = "false";
	boolean saved = false;
	boolean saveRequested = false;
	/** Set by a provisioning error: the save is sent again once, after provisioning. */
	boolean retryPending = false;
	private boolean retried = false;
	private boolean provisionPending = false;
	final BroadcastReceiver receiver = new OutOfOfficeReceiver(this);
	final Handler handler = new OutOfOfficeResultHandler(this);
	final Handler progressHandler = new OutOfOfficeMessageForwarder(this);
	private RadioButton onRadio;
	private RadioButton rangeRadio;

	/** Debug trace hook; it records nothing. */
	static void logDebug() {
	}

	/** Closes the progress screen; its result starts the retry. */
	static void finishWithError(final OutOfOffice office) {
		office.finishActivity(9);
	}

	/** Sends the Settings update; the answer goes to OutOfOfficeResultHandler (1 done, 0 error). */
	static void performOutOfOffice(final OutOfOffice office) {
		try {
			SyncHelper.initialize(office, office.account.getEmail());
			if (office.provisionPending) {
				office.provisionPending = false;
				SyncHelper.provision(office.account, office.progressHandler);
			}
			final int[] enabled = { "true".equals(office.senderInside) ? 1 : 0, "true".equals(office.externalKnown) ? 1 : 0,
					"true".equals(office.externalUnknown) ? 1 : 0 };
			final boolean done = SyncManager.updateSettings(office, office.account, String.valueOf(office.oofState),
					office.internalMsg, office.externalMsg, enabled, office.endDate + "T" + office.endTime + ".000Z",
					office.startDate + "T" + office.startTime + ".000Z");
			office.finishActivity(9);
			if (done) {
				office.handler.sendEmptyMessage(1);
			} else if (!EASSync.suppressAlerts) {
				sendError(office, "No response from server, try again later");
			}
		} catch (SyncException e) {
			final String error = String.valueOf(e.getMessage());
			// the result handler closes the progress for these two, after marking the retry
			if (!"Device Provisioning required".equals(error) && !"Synchronization not enabled".equals(error)) {
				office.finishActivity(9);
			}
			sendError(office, error);
		}
	}

	private static void sendError(final OutOfOffice office, final String error) {
		final Message msg = office.handler.obtainMessage(0);
		final Bundle data = new Bundle();
		data.putString("errMsg", error);
		msg.setData(data);
		office.handler.sendMessage(msg);
	}

	/** Checks the range, then sends the settings on a background thread. */
	final void saveSettings() {
		if (oofState == 2 && (startDate.length() == 0 || endDate.length() == 0)) {
			showMessage(getString(R.string.oof_enter_values_warning), getString(R.string.titleOutOfOffice));
			return;
		}
		EASSync.suppressAlerts = false;
		startActivityForResult(new Intent(this, ProgressView.class).putExtra("PROGRESSBAR_LABEL",
				getString(R.string.processing_msg)), 9);
		new OutOfOfficeThread(this).start();
	}

	final void showMessage(final String message, final String title) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok, new OutOfOfficeCloseListener(this)).create().show();
	}

	private void showRange() {
		((TextView) findViewById(R.id.tvOofRange)).setText(oofState == 2 && startDate.length() > 0
				? startDate + " " + startTime + " - " + endDate + " " + endTime + " UTC" : "");
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EASSync.paused = false;
		setContentView(R.layout.outofoffice);
		account = SettingsExpList.loadAccount(this);
		enabledBox = (CheckBox) findViewById(R.id.chkOofEnabled);
		onRadio = (RadioButton) findViewById(R.id.rbOofOn);
		rangeRadio = (RadioButton) findViewById(R.id.rbOofRange);
		final Button messages = (Button) findViewById(R.id.btnOofMessages);
		onRadio.setEnabled(false);
		rangeRadio.setEnabled(false);
		messages.setEnabled(false);
		enabledBox.setOnClickListener(new OutOfOfficeToggleListener(this, onRadio, rangeRadio, messages));
		onRadio.setOnClickListener(new OutOfOfficeSelectRadioListener(this, onRadio, rangeRadio));
		rangeRadio.setOnClickListener(new OutOfOfficeOpenPickerListener(this, onRadio, rangeRadio));
		messages.setOnClickListener(new OutOfOfficeSettingsOpenListener(this, messages));
		findViewById(R.id.btnOofSave).setOnClickListener(new OutOfOfficeSaveListener(this, rangeRadio));
		findViewById(R.id.btnOofCancel).setOnClickListener(new OutOfOfficeCancelListener(this));
	}

	/** 0 the messages, 1 the range (none chosen: back to plain on), 9 the end of a save. */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		EASSync.paused = false;
		if (PolicyManager.deviceWiped) {
			finish();
		} else if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
			alreadySet = true;
			internalMsg = data.getStringExtra("INTERNAL_MSG");
			externalMsg = data.getStringExtra("EXTERNAL_MSG");
			senderInside = String.valueOf(data.getBooleanExtra("SENDER_INSIDE", true));
			externalKnown = String.valueOf(data.getBooleanExtra("EXTERNAL_KNOWN_SENDER", false));
			externalUnknown = String.valueOf(data.getBooleanExtra("EXTERNAL_UNKNOWN_SENDER", false));
		} else if (requestCode == 1) {
			pickingDates = false;
			if (resultCode == RESULT_OK && data != null) {
				startDate = data.getStringExtra("START_DATE");
				endDate = data.getStringExtra("END_DATE");
				startTime = data.getStringExtra("START_TIME");
				endTime = data.getStringExtra("END_TIME");
			} else if (startDate.length() == 0) {
				oofState = 1;
				onRadio.setChecked(true);
				rangeRadio.setChecked(false);
			}
			showRange();
		} else if (requestCode == 9 && retryPending) {
			retryPending = false;
			if (!retried) {
				retried = true;
				provisionPending = true;
				saveSettings();
			}
		}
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
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}
}
