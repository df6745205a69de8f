/*
 * Click handler that stores the input's text as the compose screen's search text, then runs
 * searchContacts only when the trimmed text has at least three characters; shorter input shows an
 * alert.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.galmeren.eas.mobcon.ui.activity.R;

final class ContactSearchListener implements OnClickListener {

	private final EditText input;
	final ContactCompose compose;

	ContactSearchListener(ContactCompose contacts, EditText ip) {
		this.compose = contacts;
		this.input = ip;
	}

	@Override
	public final void onClick(View v) {
		compose.searchText=input.getText().toString();
		// Trimming happens only for this check: "  ab  " counts as 2 and is rejected, while the
		// stored text keeps its spaces.
		if (compose.searchText.trim().length() < 3) {

			new AlertDialog.Builder(compose).setTitle(
					R.string.search_contact_label)
					.setIcon(android.R.drawable.ic_dialog_alert).setMessage(
							R.string.warning_enter_min_chars).setPositiveButton(
							android.R.string.ok, null).create().show();
		} else {
			compose.searchContacts();
		}
	}
}
