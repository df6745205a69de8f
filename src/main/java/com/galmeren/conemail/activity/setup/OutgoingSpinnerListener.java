/*
 * Spinner listener that calls AccountSetupOutgoing.onSpinnerSelectionChanged on every selection,
 * whichever item was picked. Losing the selection does nothing.
 */
package com.galmeren.conemail.activity.setup;

import android.view.View;
import android.widget.AdapterView;

final class OutgoingSpinnerListener implements AdapterView.OnItemSelectedListener {

	final AccountSetupOutgoing outgoing;

	OutgoingSpinnerListener(AccountSetupOutgoing outgoing) {
		this.outgoing = outgoing;
	}

	@Override
	public final void onItemSelected(AdapterView aview, View view, int i, long l) {
		outgoing.onSpinnerSelectionChanged();
	}

	@Override
	public final void onNothingSelected(AdapterView adapterview) {}
}
