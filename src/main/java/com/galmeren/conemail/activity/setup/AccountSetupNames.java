package com.galmeren.conemail.activity.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.galmeren.conemail.provider.EmailContent;
import com.galmeren.conemail.service.MailService;
import com.galmeren.eas.mobcon.ui.activity.R;

/**
 * Names of a saved account: its description and the sender name. Done saves them, then a held
 * account opens the security screen (SecurityHoldTask), any other closes this one.
 */
public class AccountSetupNames extends Activity implements View.OnClickListener {

	/** Columns SecurityHoldTask reads: the flags first. */
	static final String[] ACCOUNT_PROJECTION = {"flags", "_id"};

	private EmailContent.Account account;
	private EditText descriptionView;
	private EditText nameView;
	private View doneButton;

	/** Opens the names of the saved account. */
	public static void start(Activity from, long accountId, boolean easFlowMode) {
		from.startActivity(new Intent(from, AccountSetupNames.class).putExtra(MailService.EXTRA_ACCOUNT, accountId));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		account = EmailContent.Account.findById(this, getIntent().getLongExtra(MailService.EXTRA_ACCOUNT, -1));
		if (account == null) {
			finish();
			return;
		}
		setContentView(R.layout.account_setup_names);
		descriptionView = (EditText) findViewById(R.id.account_description);
		nameView = (EditText) findViewById(R.id.account_name);
		doneButton = findViewById(R.id.account_done);
		doneButton.setOnClickListener(this);
		descriptionView.setText(account.getDisplayName());
		nameView.setText(account.getSenderName());
		descriptionView.addTextChangedListener(new NamesTextWatcher(this));
		onFieldsChanged();
	}

	/** Done needs a description. */
	void onFieldsChanged() {
		doneButton.setEnabled(descriptionView.getText().toString().trim().length() > 0);
	}

	@Override
	public void onClick(View view) {
		account.setDisplayName(descriptionView.getText().toString().trim());
		account.setSenderName(nameView.getText().toString().trim());
		account.save(this);
		new SecurityHoldTask(this, account.id).execute();
	}

	/** Back from the security screen: the names are done. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		finish();
	}

	void log(String message) {
		Log.d("Email", message);
	}
}
