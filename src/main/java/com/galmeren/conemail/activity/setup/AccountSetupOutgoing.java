/*
 * Fills the outgoing server fields from the account's stored URIs, keeps Next enabled only while
 * the server and port look usable, and writes the choices back as a sender URI on Next. The check
 * screen answers with request 1; success opens the options screen, and a failure shows its message
 * in a dialog. A RESULT_OK from the options screen is passed up and closes this screen, so the
 * whole wizard unwinds.
 */
package com.galmeren.conemail.activity.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.galmeren.conemail.provider.EmailContent;
import com.galmeren.eas.mobcon.ui.activity.R;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Manual setup, outgoing (SMTP) server: security, server, port and an optional login. Next
 * checks the server (request 1), then opens the options (request 2), whose RESULT_OK is handed
 * back.
 */
public class AccountSetupOutgoing extends Activity implements View.OnClickListener {

	/**
	 * Comes serialized in the intent extra, and the sender URI written by onClick goes into this
	 * copy, which is then passed on to the check and options screens.
	 */
	private EmailContent.Account account;
	private Spinner securityView;
	private EditText serverView;
	private EditText portView;
	private EditText usernameView;
	private EditText passwordView;
	private View nextButton;

	/** Opens the screen for the account (request 2). */
	static void start(Activity from, EmailContent.Account account) {
		from.startActivityForResult(new Intent(from, AccountSetupOutgoing.class).putExtra("account", account), 2);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_setup_outgoing);
		account = (EmailContent.Account) getIntent().getSerializableExtra("account");
		securityView = (Spinner) findViewById(R.id.account_security);
		serverView = (EditText) findViewById(R.id.account_server);
		portView = (EditText) findViewById(R.id.account_port);
		usernameView = (EditText) findViewById(R.id.account_username);
		passwordView = (EditText) findViewById(R.id.account_password);
		nextButton = findViewById(R.id.account_next);
		nextButton.setOnClickListener(this);
		ArrayAdapter<SpinnerItem> security = new ArrayAdapter<SpinnerItem>(this, android.R.layout.simple_spinner_item,
				new SpinnerItem[] {new SpinnerItem(Boolean.FALSE, getString(R.string.account_setup_security_none)),
						new SpinnerItem(Boolean.TRUE, "SSL")});
		security.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		securityView.setAdapter(security);
		// the sender URI when known, else the login and host of the incoming server
		try {
			String sender = account.getSenderUri(this);
			URI uri = new URI(sender != null ? sender : account.getStoreUri(this));
			String[] login = AccountSetupIncoming.userInfo(uri);
			boolean ssl = uri.getScheme().contains("+ssl");
			SpinnerItem.selectValue(securityView, ssl);
			serverView.setText(uri.getHost());
			// A stored sender port is kept; otherwise the default for the security is used. For
			// example, with no sender and a store of imap+ssl+://u:p@host:993, the scheme contains
			// +ssl, so the port becomes 465, not 993.
			portView.setText(String.valueOf(sender != null && uri.getPort() != -1 ? uri.getPort() : ssl ? 465 : 587));
			usernameView.setText(login[0]);
			passwordView.setText(login[1]);
		} catch (Exception e) {
			// the user fills the fields
		}
		securityView.setOnItemSelectedListener(new OutgoingSpinnerListener(this));
		OutgoingTextWatcher watcher = new OutgoingTextWatcher(this);
		serverView.addTextChangedListener(watcher);
		portView.addTextChangedListener(watcher);
		onFieldsChanged();
	}

	/** Next is possible with a server and a port. */
	void onFieldsChanged() {
		// The port must be one to five digits. "587" enables Next, while "" or "58a" disables it;
		// a server of only spaces still counts as filled here.
		nextButton.setEnabled(serverView.length() > 0 && portView.getText().toString().matches("\\d{1,5}"));
	}

	/** A changed security brings its usual port, unless the user typed another one. */
	void onSpinnerSelectionChanged() {
		boolean ssl = (Boolean) ((SpinnerItem) securityView.getSelectedItem()).value;
		String port = portView.getText().toString();
		// The port changes only when it is empty or still the other mode's default. Switching to
		// SSL turns 587 into 465, but a typed 2525 stays.
		if (port.length() == 0 || port.equals(ssl ? "587" : "465"))
			portView.setText(ssl ? "465" : "587");
	}

	@Override
	public void onClick(View view) {
		boolean ssl = (Boolean) ((SpinnerItem) securityView.getSelectedItem()).value;
		String username = usernameView.getText().toString().trim();
		try {
			// An empty username leaves the URI with no user info, so Sender.open skips AUTH. For
			// example, "bob" with password "pw" gives bob:pw@server.
			account.setSenderUri(this, new URI(ssl ? "smtp+ssl+" : "smtp",
					username.length() == 0 ? null : username + ":" + passwordView.getText(),
					serverView.getText().toString().trim(), Integer.parseInt(portView.getText().toString()), null, null, null)
					.toString());
		} catch (URISyntaxException e) {
			showError(e.getMessage());
			return;
		}
		AccountSetupCheckSettings.actionCheckSettings(this, account, false, true);
	}

	private void showError(String message) {
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.account_setup_failed_dlg_title).setMessage(message)
				.setPositiveButton(R.string.account_setup_failed_dlg_edit_details_action, null).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			AccountSetupOptions.start(this, account);
		} else if (requestCode == 1 && data != null) {
			// A failed check that sends data back carries a string resource and its format
			// argument.
			showError(getString(data.getIntExtra("messageId", 0), data.getStringExtra("messageArg")));
		} else if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
