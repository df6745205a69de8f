/*
 * Builds a list of the mail's attachments from the ATT_DETAILS extra, after reading the account's
 * attachment policy from the account database. onCreate takes the extras, loads the policy,
 * installs the ListView and its item click listener, then posts refresh so the rows are made once
 * the view is set. A remote wipe receiver is registered in onCreate and removed in onDestroy.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sorting.HashUtil;

/**
 * Lists the attachments of a mail (MAILID, and ATT_DETAILS with name\x1Dsize\x1Dreference entries
 * each ended by \x1E). Tapping one opens it in WebViewDisplay, which fetches it, as far as the
 * account's attachment policy allows.
 */
public class EmailAttachments extends Activity {

	Context context;

	String mailId;

	/** Holds the account's attachment policy: ATT_ENABLED and MAX_ATT_SIZE. */
	Account account = new Account();

	/**
	 * Stays empty when ATT_DETAILS is missing; splitting "" gives one empty entry, which refresh
	 * skips, so the list shows no rows.
	 */
	private String details = "";

	private ListView listView;

	private final BroadcastReceiver wipeReceiver = new AttachmentsReceiver(this);

	/** Debug hook; logs nothing. */
	static void log() {
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.mail_attachments);
		context = this;
		mailId = getIntent().getStringExtra("MAILID");
		if (getIntent().getStringExtra("ATT_DETAILS") != null) {
			details = getIntent().getStringExtra("ATT_DETAILS");
		}
		// If no account row exists or the read throws, the account keeps its default policy
		// values.
		loadPolicy();
		listView = new ListView(this);
		listView.setOnItemClickListener(new AttachmentItemClickListener(this));
		setContentView(listView);
		// Posting defers refresh until the UI queue runs it after onCreate returns.
		listView.post(new AttachmentsRefreshTask(this));
		registerReceiver(wipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
	}

	private void loadPolicy() {
		AccountDatabase accountDb = new AccountDatabase(this);
		try {
			Cursor cursor = accountDb.selectAll("DB_EAS_ACCOUNT" + HashUtil.currentKeyHash());
			// Only the first row of the account table is read.
			if (cursor.moveToFirst()) {
				account.setAttachmentsEnabled(cursor.getInt(cursor.getColumnIndexOrThrow("ATT_ENABLED")));
				account.setMaxAttSize(cursor.getLong(cursor.getColumnIndexOrThrow("MAX_ATT_SIZE")));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			accountDb.close();
		}
	}

	/** Shows one row per attachment: its name and size; the row's tag is its entry. */
	void refresh() {
		LayoutListAdapter adapter = new LayoutListAdapter(this);
		for (String entry : details.split("\u001e")) {
			String[] parts = entry.split("\u001d");
			if (parts.length < 3) {
				continue;
			}
			LinearLayout row = new LinearLayout(this);
			row.setPadding(8, 12, 8, 12);
			TextView label = new TextView(this);
			label.setText(parts[0].trim() + " (" + parts[1].trim() + " bytes)");
			row.addView(label);
			// The whole unsplit entry, reference included, stays on the row as its tag.
			row.setTag(entry);
			adapter.addLayout(row);
		}
		listView.setAdapter(adapter);
	}

	void showAlert(final String message, final String title) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.ok_button, new DismissDialogListener(this)).create().show();
	}

	/** Dialog 1: attachments are switched off on this device. */
	@Override
	protected Dialog onCreateDialog(final int id) {
		if (id == 1) {
			return new AlertDialog.Builder(this).setTitle(R.string.mail_attachments)
					.setMessage(R.string.warning_attachment_permission).setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(R.string.ok_button, new AttachmentsDialogListener(this)).create();
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering a receiver that is not registered throws, so that failure is swallowed
		// here.
		try {
			unregisterReceiver(wipeReceiver);
		} catch (Exception e) {
		}
	}
}
