/*
 * Reads an account's flags from the content provider on a background thread. Back on the main
 * thread, it either starts AccountSecurity for that account on AccountSetupNames or performs a
 * back press, depending on the hold bit.
 */
package com.galmeren.conemail.activity.setup;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;

import com.galmeren.conemail.provider.EmailContent;

final class SecurityHoldTask extends AsyncTask<Object, Object, Boolean> {

	private long accountId;
	final AccountSetupNames names;

	public SecurityHoldTask(AccountSetupNames names, long accountId) {
		super();
		this.names = names;
		this.accountId = accountId;
	}

	private Boolean querySecurityHold() {

		Cursor cursor = names.getContentResolver().query(ContentUris.withAppendedId(EmailContent.Account.CONTENT_URI, accountId),
								 AccountSetupNames.ACCOUNT_PROJECTION, null, null, null);
		try {
			// A missing row, which gives an empty cursor, counts as no hold.
			if (cursor.moveToFirst()) {
				int flags = cursor.getInt(0);
				cursor.getInt(1);
				// security hold flag
				if ((flags & 0x20) != 0) {
					return Boolean.TRUE;
				}
			}
		} finally {
			// The cursor is closed on every path, including the early TRUE return.
			cursor.close();
		}
		return Boolean.FALSE;
	}

	@Override
	protected final Boolean doInBackground(Object... params) {
		return querySecurityHold();
	}

	@Override
	protected final void onPostExecute(Boolean hold) {

		names.log("isSecurityHold  " + hold);

		// A task cancelled before completion skips both navigation steps.
		if (!isCancelled()) {
			if (hold) {
				Intent intent = AccountSecurity.createIntent(names, accountId);
				names.startActivityForResult(intent, 0);
			} else
				names.onBackPressed();
		}

	}

}
