package com.galmeren.conemail.activity.setup;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.galmeren.conemail.provider.EmailContent;
import com.galmeren.eas.mobcon.ui.activity.R;

import java.net.URI;

/**
 * Last wizard screen: how often mail is checked. Done saves the account and adds it to the
 * system accounts (type com.galmeren.conemail); once added, the IDLE session starts, the names
 * screen opens and the wizard closes with RESULT_OK.
 */
public class AccountSetupOptions extends Activity implements View.OnClickListener {

	EmailContent.Account account;
	final Handler handler = new Handler();
	private Spinner frequencyView;

	/** Opens the options of the checked account (request 2). */
	static void start(Activity from, EmailContent.Account account) {
		from.startActivityForResult(new Intent(from, AccountSetupOptions.class).putExtra("account", account), 2);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_setup_options);
		account = (EmailContent.Account) getIntent().getSerializableExtra("account");
		frequencyView = (Spinner) findViewById(R.id.account_check_frequency);
		String[] labels = getResources().getStringArray(R.array.account_check_frequency_entries);
		String[] values = getResources().getStringArray(R.array.account_check_frequency_values);
		SpinnerItem[] items = new SpinnerItem[labels.length];
		for (int i = 0; i < items.length; i++)
			items[i] = new SpinnerItem(Integer.valueOf(values[i]), labels[i]);
		ArrayAdapter<SpinnerItem> adapter = new ArrayAdapter<SpinnerItem>(this, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		frequencyView.setAdapter(adapter);
		SpinnerItem.selectValue(frequencyView, account.syncInterval);
		findViewById(R.id.account_done).setOnClickListener(this);
	}

	/** Saves the account and asks for its system account. */
	@Override
	public void onClick(View view) {
		view.setEnabled(false);
		account.setSyncInterval((Integer) ((SpinnerItem) frequencyView.getSelectedItem()).value);
		if (account.getDisplayName() == null)
			account.setDisplayName(account.getEmailAddress());
		ProviderSettingsLoader.saveAccount(this, account);
		Bundle options = new Bundle();
		options.putString("username", account.getEmailAddress());
		try {
			options.putString("password", AccountSetupIncoming.userInfo(new URI(account.getStoreUri(this)))[1]);
		} catch (Exception e) {
			options.putString("password", "");
		}
		AccountManager.get(this).addAccount("com.galmeren.conemail", null, null, options, null,
				new AccountCreationCallback(this), null);
	}

	/** The system account exists: IDLE starts, the names screen opens and the wizard ends. */
	void onAccountCreated() {
		new Thread(new OptionsIdleRunnable(this)).start();
		AccountSetupNames.start(this, account.id, false);
		setResult(RESULT_OK);
		finish();
	}

	/** Shows the failure dialog, whose button closes this screen. */
	static void showErrorDialog(AccountSetupOptions options, Object[] args) {
		options.handler.post(new AccountFailureDialogRunnable(options, args));
	}
}
