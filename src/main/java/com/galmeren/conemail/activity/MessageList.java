package com.galmeren.conemail.activity;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.galmeren.conemail.provider.EmailContent;
import com.galmeren.conemail.service.MailService;
import com.galmeren.eas.mobcon.ui.activity.R;

import java.util.List;

/**
 * The inbox of a POP/IMAP account (id in extra {@link MailService#EXTRA_ACCOUNT}): sender and
 * subject of each mail, newest first, read from the server.
 */
public class MessageList extends ListActivity implements Runnable {

	EmailContent.Account account;
	/** Read headers, or null after the failure in {@link #error}. */
	List<String> headers;
	String error;

	public static void openAccount(Activity from, long accountId) {
		from.startActivity(new Intent(from, MessageList.class).putExtra(MailService.EXTRA_ACCOUNT, accountId));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		account = EmailContent.Account.findById(this, getIntent().getLongExtra(MailService.EXTRA_ACCOUNT, -1));
		if (account == null) {
			finish();
			return;
		}
		setTitle(account.getDisplayName() != null ? account.getDisplayName() : account.getEmailAddress());
		new MessageListThread(this).start();
	}

	/** Shows what the loading thread read, on the UI thread. */
	@Override
	public void run() {
		if (headers != null)
			setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, headers));
		else
			Toast.makeText(this, getString(R.string.message_list_failed_fmt, error), Toast.LENGTH_LONG).show();
	}
}
