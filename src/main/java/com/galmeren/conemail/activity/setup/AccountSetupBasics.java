package com.galmeren.conemail.activity.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.galmeren.conemail.AccountDuplicateChecker;
import com.galmeren.conemail.provider.EmailContent;
import com.galmeren.eas.mobcon.ui.activity.R;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * First screen of the POP/IMAP account wizard: email address and password. Next probes the
 * usual servers of the domain (CheckAccountSettingsTask); when none answers, known provider
 * settings are checked, else the user enters the servers (AccountSetupIncoming). Dialog 19 shows
 * the probing, dialog 2 a duplicate account. Requests: 1 settings check, 2 options, 3 manual
 * setup; a finished setup closes the wizard with RESULT_OK.
 */
public class AccountSetupBasics extends Activity implements View.OnClickListener {

	EmailContent.Account account;
	/** Name of the account that already reads the mailbox. */
	String duplicateAccount;
	final Handler handler = new Handler();
	boolean paused;
	private EditText emailView;
	private EditText passwordView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_setup_basics);
		emailView = (EditText) findViewById(R.id.account_email);
		passwordView = (EditText) findViewById(R.id.account_password);
		findViewById(R.id.account_next).setOnClickListener(this);
		findViewById(R.id.account_manual_setup).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	/** Next probes the servers, manual setup opens the incoming server screen. */
	@Override
	public void onClick(View view) {
		String email = emailView.getText().toString().trim();
		int at = email.indexOf('@');
		if (at <= 0 || at == email.length() - 1) {
			emailView.setError(getString(R.string.email_address_warning));
			return;
		}
		if (view.getId() == R.id.account_manual_setup)
			startManualSetup();
		else
			new CheckAccountSettingsTask(this, (byte) 0).execute((Object[]) new String[] {email,
					email.substring(at + 1), passwordView.getText().toString()});
	}

	/** Shows the setup-failed dialog with the message (its format arguments in args). */
	void showErrorDialog(int messageId, Object[] args) {
		handler.post(new ShowSetupFailedDialogRunnable(this, messageId, args));
	}

	/**
	 * No usual server answered: the provider settings known for the domain are checked, else
	 * the user enters the servers.
	 */
	void onAutoSetupFailed() {
		String email = emailView.getText().toString().trim();
		String password = passwordView.getText().toString();
		String domain = email.substring(email.indexOf('@') + 1);
		ProviderInfo provider = ProviderSettingsLoader.findProvider(this, domain);
		if (provider == null) {
			startManualSetup();
			return;
		}
		account = new EmailContent.Account();
		account.setEmailAddress(email);
		try {
			URI incoming = providerUri(provider.incomingUri, provider.incomingUsernameTemplate, email, password);
			account.setStoreUri(this, incoming.toString());
			account.setSenderUri(this, providerUri(provider.outgoingUri, provider.outgoingUsernameTemplate, email, password).toString());
			duplicateAccount = AccountDuplicateChecker.findDuplicateAccount(this, -1L, incoming.getHost(),
					account.getUsername());
		} catch (URISyntaxException e) {
			startManualSetup();
			return;
		}
		if (duplicateAccount != null) {
			showDialog(2);
			return;
		}
		if (provider.incomingUri.getScheme().startsWith("imap"))
			account.setDeletePolicy(2);
		account.setSyncInterval(15);
		AccountSetupCheckSettings.actionCheckSettings(this, account, true, true);
	}

	/** The server URI of a provider template, with the login ($email, $user, $domain filled in). */
	private static URI providerUri(URI template, String username, String email, String password) throws URISyntaxException {
		int at = email.indexOf('@');
		String login = (username == null ? "$email" : username).replace("$email", email)
				.replace("$user", email.substring(0, at)).replace("$domain", email.substring(at + 1));
		return new URI(template.getScheme(), login + ":" + password, template.getHost(), template.getPort(),
				template.getPath(), null, null);
	}

	/** Opens the incoming server screen with the address as login and its domain as server. */
	private void startManualSetup() {
		String email = emailView.getText().toString().trim();
		account = new EmailContent.Account();
		account.setEmailAddress(email);
		account.setSyncInterval(15);
		try {
			account.setStoreUri(this, new URI("imap", email + ":" + passwordView.getText(),
					email.substring(email.indexOf('@') + 1), -1, null, null, null).toString());
		} catch (URISyntaxException e) {
			// the user enters the server
		}
		AccountSetupIncoming.start(this, account);
	}

	/** Closes the wizard without an account. */
	void cancelSetup() {
		setResult(RESULT_CANCELED);
		finish();
	}

	/** Back to the address and password, for the user to change them. */
	static void continueSetup(AccountSetupBasics basics) {
		basics.emailView.requestFocus();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			AccountSetupOptions.start(this, account);
		} else if (requestCode == 1 && data != null) {
			showErrorDialog(data.getIntExtra("messageId", R.string.account_setup_failed_dlg_auth_message),
					new Object[] {data.getStringExtra("messageArg")});
		} else if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 19) {
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.setMessage(getString(R.string.account_setup_check_settings_msg));
			return dialog;
		}
		if (id == 2) {
			return new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.account_duplicate_dlg_title)
					.setMessage(getString(R.string.account_duplicate_dlg_message_fmt, duplicateAccount))
					.setPositiveButton(R.string.ok_button, new BasicsDismissListener(this))
					.setNegativeButton(R.string.cancel_button, new BasicsCancelListener(this)).create();
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2)
			((AlertDialog) dialog).setMessage(getString(R.string.account_duplicate_dlg_message_fmt, duplicateAccount));
	}
}
