/*
 * Click handler that empties the compose screen's stored search text and then sets the input field
 * to that same empty text.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

final class ContactSearchClearListener implements OnClickListener {
	private final EditText input;
	final ContactCompose compose;

	ContactSearchClearListener(ContactCompose contacts, EditText ip) {
		this.compose = contacts;
		this.input = ip;
	}

	@Override
	public final void onClick(View v) {
		compose.searchText = "";
		input.setText(compose.searchText);
	}
}
