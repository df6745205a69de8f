/*
 * Runs a directory search for the current account on a worker thread while ProgressView (request
 * 33) covers the screen, then lists the hits in GALContactList (request 0). The thread stores the
 * hits and the account in GALContactList's static fields, or stores an error text, and hands
 * control back to the UI thread through showResults. An address returned from the list is passed
 * on unchanged as this activity's own result.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.cache.Contact;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.sync2.SyncHelper;

/**
 * Searches the server's directory (GAL) of the current account for the typed text and lists the
 * entries in GALContactList. Started for a result with the extra ACTION (ComposeEmail,
 * EmailFilters), the address picked there comes back under ACTION_SPECIFIC (ADD_TO by default).
 */
public class SearchGAL extends Activity implements View.OnClickListener, Runnable {
	private EditText input;
	/**
	 * query is set before the thread starts. error is set by the thread and read after
	 * runOnUiThread hands control back.
	 */
	private String query;
	private String error;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_gal);
		input = (EditText) findViewById(R.id.txtGalQuery);
		findViewById(R.id.btnGalSearch).setOnClickListener(this);
	}

	/** Search button: the search runs off the UI thread behind the progress screen (request 33). */
	@Override
	public void onClick(final View view) {
		query = input.getText().toString().trim();
		if (query.length() == 0) {
			showMessage(getString(R.string.one_character_warning));
			return;
		}
		final Intent progress = new Intent(this, ProgressView.class);
		progress.putExtra("PROGRESSBAR_LABEL", getString(R.string.retrieving_search_results));
		progress.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
		// The progress screen starts before the thread so that showResults can close it with
		// finishActivity(33).
		startActivityForResult(progress, 33);
		new Thread(this).start();
	}

	@Override
	public void run() {
		try {
			final Account account = loadAccount(this);
			GALContactList.results = (Contact[]) SyncHelper.searchGal(this, account, query).toArray(new Contact[0]);
			GALContactList.account = account;
			error = null;
		} catch (final RuntimeException e) {
			// The message, or the exception's text when there is no message, is shown instead of
			// the list; results keeps its earlier value.
			error = e.getMessage() != null ? e.getMessage() : e.toString();
		}
		runOnUiThread(this::showResults);
	}

	private void showResults() {
		finishActivity(33);
		// error is tested first, so a failed first search, which leaves results null, never
		// reaches the length check.
		if (error != null || GALContactList.results.length == 0) {
			showMessage(error != null ? error : getString(R.string.no_result_found));
			return;
		}
		final Intent list = new Intent(this, GALContactList.class);
		// Extras missing from this intent are forwarded as null, so a tap in the list then opens
		// DisplayContact.
		list.putExtra("ACTION", getIntent().getStringExtra("ACTION"));
		list.putExtra("ACTION_SPECIFIC", getIntent().getStringExtra("ACTION_SPECIFIC"));
		startActivityForResult(list, 0);
	}

	private void showMessage(final String message) {
		if (!isFinishing()) {
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.search_corp_dir)
					.setMessage(message).setPositiveButton(android.R.string.ok, null).create().show();
		}
	}

	/** An address picked in the list goes back to the screen that asked for it. */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result with data from the list is forwarded. Leaving the list any other way
		// keeps this screen open for another search.
		if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	/** The current account (HashUtil.defaultKey) as stored in its DB_EAS_ACCOUNT table. */
	static Account loadAccount(final Context context) {
		final Account account = new Account();
		// The default key stays as the email until a stored row replaces it; with no row, the
		// account has nothing else set.
		account.setEmail(HashUtil.defaultKey);
		final AccountDatabase database = new AccountDatabase(context);
		try {
			// The table name is DB_EAS_ACCOUNT followed by the current key hash, and only its
			// first row is read.
			final Cursor c = database.getAccounts("DB_EAS_ACCOUNT" + HashUtil.currentKeyHash());
			if (c.moveToFirst()) {
				account.setServerName(c.getString(c.getColumnIndexOrThrow("SERVER_NAME")));
				account.setSsl(c.getInt(c.getColumnIndexOrThrow("SSL")));
				account.setUsername(c.getString(c.getColumnIndexOrThrow("USERNAME")));
				account.setPassword(c.getString(c.getColumnIndexOrThrow("PASSWORD")));
				account.setDomain(c.getString(c.getColumnIndexOrThrow("DOMAIN")));
				account.setServerType(c.getString(c.getColumnIndexOrThrow("SERVER_TYPE")));
				account.setPolicy(c.getString(c.getColumnIndexOrThrow("POLICY")));
				account.setEmail(c.getString(c.getColumnIndexOrThrow("EMAIL")));
				account.setIgnoreSsl(c.getInt(c.getColumnIndexOrThrow("IGNORE_SSL")));
				account.setAccountType(c.getShort(c.getColumnIndexOrThrow("ACCOUNT_TYPE")));
			}
			c.close();
		} finally {
			// The database is closed even when reading a column throws.
			database.close();
		}
		return account;
	}
}
