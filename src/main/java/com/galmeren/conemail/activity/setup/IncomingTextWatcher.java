/*
 * Text watcher that calls AccountSetupIncoming.onFieldsChanged after every completed edit of a
 * field it is attached to. The other two callbacks are empty, so only the finished text triggers
 * it.
 */
package com.galmeren.conemail.activity.setup;

import android.text.Editable;
import android.text.TextWatcher;

final class IncomingTextWatcher implements TextWatcher {

	final AccountSetupIncoming incoming;

	IncomingTextWatcher(AccountSetupIncoming incoming) {
		this.incoming = incoming;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		incoming.onFieldsChanged();
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
					    int after) {}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
					int count) {}

}
