/*
 * Text watcher that calls AccountSetupNames.onFieldsChanged after every completed edit of a field
 * it is attached to. The before-change and during-change callbacks are empty.
 */
package com.galmeren.conemail.activity.setup;

import android.text.Editable;
import android.text.TextWatcher;

final class NamesTextWatcher implements TextWatcher {

	final AccountSetupNames names;

	NamesTextWatcher(AccountSetupNames names) {
		this.names = names;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		names.onFieldsChanged();
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
					    int after) {}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
					int count) {}

}
