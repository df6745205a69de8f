package com.galmeren.conemail.activity.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galmeren.conemail.provider.EmailContent;
import com.galmeren.eas.mobcon.ui.activity.R;

/**
 * Checks the incoming and/or outgoing server of an account while showing progress; answers
 * request 1 with RESULT_OK, or with RESULT_CANCELED and the failure (extras "messageId": a
 * message with one format argument, "messageArg").
 */
public class AccountSetupCheckSettings extends Activity implements Runnable {

	private Intent result;

	/** Starts the check of the account's servers for request 1. */
	public static void actionCheckSettings(Activity from, EmailContent.Account account, boolean checkIncoming,
			boolean checkOutgoing) {
		Intent intent = new Intent(from, AccountSetupCheckSettings.class);
		intent.putExtra("account", account);
		intent.putExtra("checkIncoming", checkIncoming);
		intent.putExtra("checkOutgoing", checkOutgoing);
		from.startActivityForResult(intent, 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_setup_check_settings);
		Intent intent = getIntent();
		new CheckSettingsThread(this, (EmailContent.Account) intent.getSerializableExtra("account"),
				intent.getBooleanExtra("checkIncoming", false), intent.getBooleanExtra("checkOutgoing", false)).start();
	}

	/** Called by the check with its failure (messageId 0: none). */
	void onChecked(int messageId, String messageArg) {
		result = new Intent();
		result.putExtra("messageId", messageId);
		result.putExtra("messageArg", messageArg);
		runOnUiThread(this);
	}

	/** Answers and closes, on the UI thread. */
	@Override
	public void run() {
		setResult(result.getIntExtra("messageId", 0) == 0 ? RESULT_OK : RESULT_CANCELED, result);
		finish();
	}
}
