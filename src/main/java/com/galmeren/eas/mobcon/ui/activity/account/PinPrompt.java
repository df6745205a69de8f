package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;

import java.util.Calendar;

/**
 * Sets the PIN of the current account, with a confirmation, and how long it is remembered
 * (REMEMBER_PIN 0, 1, 3, 5 minutes or 24 = once a day). The rules come from the account's policy:
 * minimum length and complexity (0 letters and digits, 1 digits, 2 digits or letters).
 * PinPromptDoneListener stores the choice; during a setup AccountSaveSuccess follows (request 1)
 * and its result is handed back.
 */
public class PinPrompt extends Activity {
	Context context;
	RadioButton radioNone;
	RadioButton radioPin;
	RadioButton radioLocked;
	RadioButton radioStrong;
	RadioButton radioAlways;
	int rememberPin = 24;
	int passwordMode = 0;
	/** The caller's ACTION; 31 is an account added from the accounts list. */
	int requestId = 0;
	boolean saveRequested = false;
	static boolean validationFailed = false;
	private int minPassLength = 4;
	private final BroadcastReceiver finishReceiver = new PinPromptReceiver(this);

	// Does nothing; the PIN steps are not logged.
	static void logDebug() {
	}

	// Does nothing; a failed save is not logged.
	static void reportFailure() {
	}

	/** The rule text of the policy, e.g. "The PIN must have at least 4 digits." */
	private String ruleText(final int complexity) {
		return getString(R.string.pin_minimum_msg_1) + minPassLength
				+ getString(complexity == 0 ? R.string.pin_minimum_msg_alphanumeric
						: complexity == 1 ? R.string.pin_minimum_msg_numeric : R.string.pin_minimum_msg_numeric_alpha);
	}

	/**
	 * Checks the PIN against the policy and the confirmation. Sets validationFailed and returns
	 * the text to show when it fails.
	 */
	static String validatePin(final PinPrompt prompt, final int complexity, final String pin, final String confirm) {
		if (pin.length() < prompt.minPassLength || (complexity == 1 && !pin.matches("[0-9]+"))
				|| (complexity == 0 && !(pin.matches(".*[0-9].*") && pin.matches(".*[A-Za-z].*")))) {
			validationFailed = true;
			return prompt.ruleText(complexity);
		}
		if (!pin.equals(confirm)) {
			validationFailed = true;
			return prompt.getString(R.string.pin_confirm_mismatch);
		}
		return "";
	}

	/** The extras the caller gave, handed on to AccountSaveSuccess. */
	final Bundle buildExtras() {
		final Bundle extras = getIntent().getExtras();
		return extras != null ? extras : new Bundle();
	}

	/**
	 * The PIN was just set: the idle time counts from now, so the next screen does not ask again.
	 */
	final void save() {
		EASSync.pinRequired = false;
		AppState.lastPauseTime = Calendar.getInstance().getTimeInMillis();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pinprompt);
		requestId = buildExtras().getInt("ACTION", 0);
		String pin = null;
		String confirm = null;
		int complexity = 1;
		final AccountDatabase db = new AccountDatabase(this);
		try {
			final Cursor cursor = db.getAccounts("DB_EAS_ACCOUNT" + HashUtil.currentKeyHash());
			if (cursor.moveToFirst()) {
				pin = cursor.getString(cursor.getColumnIndexOrThrow("PIN"));
				confirm = cursor.getString(cursor.getColumnIndexOrThrow("CONFIRM_PIN"));
				minPassLength = cursor.getInt(cursor.getColumnIndexOrThrow("MIN_PASS_LENGTH"));
				complexity = cursor.getInt(cursor.getColumnIndexOrThrow("PASS_COMPLEXCITY"));
				rememberPin = cursor.getInt(cursor.getColumnIndexOrThrow("REMEMBER_PIN"));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		pin = pin == null ? "" : pin;
		confirm = confirm == null ? "" : confirm;
		((TextView) findViewById(R.id.txtPinLabel)).setText(ruleText(complexity));
		radioNone = (RadioButton) findViewById(R.id.radioRememberNone);
		radioPin = (RadioButton) findViewById(R.id.radioRemember1);
		radioLocked = (RadioButton) findViewById(R.id.radioRemember3);
		radioStrong = (RadioButton) findViewById(R.id.radioRemember5);
		radioAlways = (RadioButton) findViewById(R.id.radioRememberDay);
		(rememberPin == 0 ? radioNone : rememberPin == 1 ? radioPin : rememberPin == 3 ? radioLocked
				: rememberPin == 5 ? radioStrong : radioAlways).setChecked(true);
		final EditText editTxtPin = (EditText) findViewById(R.id.editTxtPin);
		final EditText editTxtPinConfirm = (EditText) findViewById(R.id.editTxtPinConfirm);
		findViewById(R.id.BtnPinDone).setOnClickListener(new PinPromptDoneListener(this, editTxtPin,
				editTxtPinConfirm, complexity, minPassLength, pin.length(), pin, confirm));
	}

	/** The result of AccountSaveSuccess goes back to the caller unchanged. */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			setResult(resultCode, data);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(finishReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			unregisterReceiver(finishReceiver);
		} catch (Exception e) {
		}
	}
}
