package com.galmeren.conemail.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.galmeren.conemail.provider.EmailContent;
import com.galmeren.conemail.service.MailService;
import com.galmeren.eas.mobcon.ui.activity.R;

/**
 * Writes a plain text mail from a POP/IMAP account (id in extra {@link MailService#EXTRA_ACCOUNT})
 * and sends it through the account's SMTP server; a mailto: data URI gives the recipient.
 */
public class MessageCompose extends Activity implements View.OnClickListener, Runnable {

	EmailContent.Account account;
	/** Failure of the last sending, null when it was sent. */
	String error;
	private EditText toView;
	private EditText subjectView;
	private EditText bodyView;
	private View sendButton;

	public static void composeTo(Activity from, String uri, long accountId) {
		from.startActivity(new Intent(from, MessageCompose.class).setData(Uri.parse(uri))
				.putExtra(MailService.EXTRA_ACCOUNT, accountId));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		account = EmailContent.Account.findById(this, getIntent().getLongExtra(MailService.EXTRA_ACCOUNT, -1));
		if (account == null) {
			finish();
			return;
		}
		setContentView(R.layout.message_compose);
		toView = (EditText) findViewById(R.id.message_to);
		subjectView = (EditText) findViewById(R.id.message_subject);
		bodyView = (EditText) findViewById(R.id.message_body);
		sendButton = findViewById(R.id.message_send);
		sendButton.setOnClickListener(this);
		Uri data = getIntent().getData();
		if (data != null && "mailto".equals(data.getScheme())) {
			String to = data.getEncodedSchemeSpecificPart();
			int query = to.indexOf('?');
			toView.setText(Uri.decode(query < 0 ? to : to.substring(0, query)));
		}
	}

	/** Sends the mail, with the account's signature below the text. */
	@Override
	public void onClick(View view) {
		sendButton.setEnabled(false);
		String text = bodyView.getText().toString();
		if (account.getSignature() != null && account.getSignature().length() > 0)
			text += "\n\n" + account.getSignature();
		new MessageSendThread(this, toView.getText().toString().trim(), subjectView.getText().toString(), text).start();
	}

	/** Reports the sending, on the UI thread: a sent mail closes the screen. */
	@Override
	public void run() {
		if (error == null) {
			Toast.makeText(this, R.string.message_sent, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Toast.makeText(this, getString(R.string.message_send_failed_fmt, error), Toast.LENGTH_LONG).show();
			sendButton.setEnabled(true);
		}
	}
}
