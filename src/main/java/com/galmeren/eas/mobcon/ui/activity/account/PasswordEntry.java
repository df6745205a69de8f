package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;

/**
 * Password recovery after too many wrong PINs: the account password leads to PinPrompt to set a
 * new PIN; too many wrong passwords erase the account (PasswordEntryPinListener counts them).
 */
public class PasswordEntry extends Activity {

	Context context;
	/** Set while a mismatch alert is up; its OK clears the field. */
	boolean mismatchShown = false;
	final BroadcastReceiver receiver = new PasswordEntryReceiver(this);

	/** Erases the account on a background thread (PasswordEntrySaveThread). */
	static void performWipe(final PasswordEntry entry) {
		new PasswordEntrySaveThread(entry).start();
	}

	final void showError(final String message) {
		new AlertDialog.Builder(this).setTitle(R.string.security_label).setMessage(message)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok, new PasswordEntryDialogListener(this)).create().show();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pinentry);
		((TextView) findViewById(R.id.txtPinLabel)).setText(R.string.password_entry_label);
		String password = "";
		final AccountDatabase db = new AccountDatabase(this);
		try {
			final Cursor c = db.getAccounts("DB_EAS_ACCOUNT" + HashUtil.currentKeyHash());
			if (c.moveToFirst()) {
				password = AppState.decode(c.getString(c.getColumnIndexOrThrow("PASSWORD")));
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		((Button) findViewById(R.id.BtnPinDlg)).setOnClickListener(new PasswordEntryPinListener(this, password));
	}

	/** PinPrompt (request 25) ends the recovery: the result goes back to the PIN screen. */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (PolicyManager.deviceWiped || requestCode == 25) {
			setResult(Activity.RESULT_OK);
			finish();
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
