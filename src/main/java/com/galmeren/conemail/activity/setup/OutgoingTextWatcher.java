package com.galmeren.conemail.activity.setup;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Text watcher that calls AccountSetupOutgoing.onFieldsChanged after every completed edit of a
 * field it is attached to. The before-change and during-change callbacks are empty.
 */
final class OutgoingTextWatcher implements TextWatcher {

	final AccountSetupOutgoing outgoing;

	OutgoingTextWatcher(AccountSetupOutgoing outgoing) {
		this.outgoing = outgoing;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		outgoing.onFieldsChanged();
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
					    int after) {}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
					int count) {}

}
