/*
 * Edits the account's incoming server as separate fields: the store URI is split into type, SSL,
 * login, password, server and port when the screen opens, and Next joins the fields back into a
 * store URI before AccountSetupCheckSettings checks only the incoming server. A text watcher keeps
 * Next enabled only while the required fields are filled. The account object travels through the
 * intents, and a RESULT_OK from the next screen is passed back so the caller can close the wizard.
 */
package com.galmeren.conemail.activity.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.galmeren.conemail.provider.EmailContent;
import com.galmeren.eas.mobcon.ui.activity.R;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Manual setup, incoming server: type (IMAP/POP3), SSL, login, server and port. Next checks
 * the server (request 1; a failure shows dialog 1), then opens the outgoing server screen
 * (request 2), whose RESULT_OK is handed back.
 */
public class AccountSetupIncoming extends Activity implements View.OnClickListener {

	private EmailContent.Account account;
	private Spinner typeView;
	private CheckBox sslView;
	private EditText usernameView;
	private EditText passwordView;
	private EditText serverView;
	private EditText portView;
	private View nextButton;
	/** Message of dialog 1. */
	private String error;

	/** Opens the screen for the account (request 3). */
	static void start(Activity from, EmailContent.Account account) {
		from.startActivityForResult(new Intent(from, AccountSetupIncoming.class).putExtra("account", account), 3);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_setup_incoming);
		account = (EmailContent.Account) getIntent().getSerializableExtra("account");
		typeView = (Spinner) findViewById(R.id.account_type);
		sslView = (CheckBox) findViewById(R.id.account_ssl);
		usernameView = (EditText) findViewById(R.id.account_username);
		passwordView = (EditText) findViewById(R.id.account_password);
		serverView = (EditText) findViewById(R.id.account_server);
		portView = (EditText) findViewById(R.id.account_port);
		nextButton = findViewById(R.id.account_next);
		nextButton.setOnClickListener(this);
		ArrayAdapter<SpinnerItem> types = new ArrayAdapter<SpinnerItem>(this, android.R.layout.simple_spinner_item,
				new SpinnerItem[] {new SpinnerItem("imap", "IMAP"), new SpinnerItem("pop3", "POP3")});
		types.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeView.setAdapter(types);
		try {
			URI uri = new URI(account.getStoreUri(this));
			String[] login = userInfo(uri);
			// Any scheme not starting with "pop" counts as IMAP, and "+ssl" anywhere in it sets
			// SSL, e.g. "imap+ssl+" gives IMAP with SSL.
			boolean imap = !uri.getScheme().startsWith("pop");
			boolean ssl = uri.getScheme().contains("+ssl");
			SpinnerItem.selectValue(typeView, imap ? "imap" : "pop3");
			sslView.setChecked(ssl);
			usernameView.setText(login[0]);
			passwordView.setText(login[1]);
			serverView.setText(uri.getHost());
			// A URI without a port gets the usual one: IMAP 143, or 993 with SSL; POP3 110, or 995
			// with SSL; e.g. "pop3+ssl+://u:p@host" shows 995.
			portView.setText(String.valueOf(uri.getPort() != -1 ? uri.getPort() : imap ? (ssl ? 993 : 143) : (ssl ? 995 : 110)));
		} catch (Exception e) {
			// no usable store URI yet: the user fills the fields
		}
		IncomingTextWatcher watcher = new IncomingTextWatcher(this);
		usernameView.addTextChangedListener(watcher);
		serverView.addTextChangedListener(watcher);
		portView.addTextChangedListener(watcher);
		// Sets the button state for the values just filled in, since the watcher was added after
		// them and reacts only to later edits.
		onFieldsChanged();
	}

	/** Login and password of a server URI ("" where absent). */
	static String[] userInfo(URI uri) {
		String info = uri.getUserInfo() == null ? "" : uri.getUserInfo();
		int colon = info.indexOf(':');
		// Splits at the first colon only, so a password containing colons stays whole.
		return colon < 0 ? new String[] {info, ""} : new String[] {info.substring(0, colon), info.substring(colon + 1)};
	}

	/** Next is possible with a login, a server and a port. */
	void onFieldsChanged() {
		// The port must be 1 to 5 digits, which also keeps the Integer.parseInt in onClick from
		// failing.
		nextButton.setEnabled(usernameView.length() > 0 && serverView.length() > 0
				&& portView.getText().toString().matches("\\d{1,5}"));
	}

	@Override
	public void onClick(View view) {
		String scheme = ((SpinnerItem) typeView.getSelectedItem()).value + (sslView.isChecked() ? "+ssl+" : "");
		try {
			account.setStoreUri(this, new URI(scheme, usernameView.getText().toString().trim() + ":" + passwordView.getText(),
					serverView.getText().toString().trim(), Integer.parseInt(portView.getText().toString()), null, null, null)
					.toString());
		} catch (URISyntaxException e) {
			error = e.getMessage();
			showDialog(1);
			return;
		}
		// Set only after the URI was built, so a failed URI leaves the delete policy as it was.
		account.setDeletePolicy(scheme.startsWith("imap") ? 2 : 0);
		// Only the incoming server is checked here; the answer comes back as request 1.
		AccountSetupCheckSettings.actionCheckSettings(this, account, true, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			AccountSetupOutgoing.start(this, account);
		} else if (requestCode == 1 && data != null) {
			// The failure's message id is formatted with its one argument and shown in dialog 1.
			error = getString(data.getIntExtra("messageId", 0), data.getStringExtra("messageArg"));
			showDialog(1);
		} else if (resultCode == RESULT_OK) {
			// Any other result with RESULT_OK, as from the outgoing server screen started above,
			// finishes this screen with RESULT_OK so the caller's request 3 succeeds too.
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id != 1)
			return super.onCreateDialog(id);
		return new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.account_setup_failed_dlg_title).setMessage(error)
				.setPositiveButton(R.string.account_setup_failed_dlg_edit_details_action, new IncomingDismissListener(this))
				.create();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// The dialog is created once and reused, so its message is replaced here with the current
		// error each time it is shown.
		if (id == 1)
			((AlertDialog) dialog).setMessage(error);
	}
}
