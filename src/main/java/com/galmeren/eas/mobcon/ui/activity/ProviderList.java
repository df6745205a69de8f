package com.galmeren.eas.mobcon.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;

import com.galmeren.conemail.activity.setup.AccountSetupBasics;

/**
 * Lets the user pick the kind of account to add: Hotmail (type 17) and Google (15) open
 * AccountSettings, Other (18) opens the POP/IMAP wizard. Results come back as request code 7.
 */
public class ProviderList extends Activity {

	/** Rows of the list, in the order of the types above. */
	static String[] items;

	/** Type of the account being set up or edited (13 Exchange ... 18 POP/IMAP). */
	public static short accountType = -1;

	/** Extras handed on to the next screen; they carry the caller's ACTION. */
	Bundle extras;

	/** Row last selected with the keys; the D-pad center acts on it. */
	int selectedIndex = 0;

	private final BroadcastReceiver finishReceiver = new ProviderListFinishReceiver(this);

	/**
	 * Shows the message; OK confirms the Google type and opens its settings.
	 */
	static void showAlert(final ProviderList list, final String message) {
		new AlertDialog.Builder(list).setTitle(R.string.title_account_setup).setMessage(message)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok, new AccountTypeDialogClickListener(list))
				.setNegativeButton(R.string.cancel_button, null).create().show();
	}

	/**
	 * Opens the POP/IMAP setup wizard of the mail part with the same extras.
	 */
	static void startSetup(final ProviderList list) {
		final Intent intent = new Intent(list, AccountSetupBasics.class);
		intent.putExtras(list.extras);
		list.startActivityForResult(intent, 7);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
		items = getResources().getStringArray(R.array.provider_items);
		setContentView(R.layout.providerlist);
		final ListView list = (ListView) findViewById(R.id.providerlist);
		list.setAdapter(new ProviderListAdapter(this, this));
		list.setOnItemSelectedListener(new ProviderSpinnerListener(this));
		list.setOnKeyListener(new ProviderKeyListener(this));
	}

	/**
	 * A saved account closes the list with the same result; a cancelled setup leaves it open.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 7 && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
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
