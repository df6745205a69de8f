/*
 * Click listener that opens the search result that was clicked, passing the clicked view's id to
 * openEvent.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.View;

final class SearchEventResultClickListener implements View.OnClickListener {
	final SearchEventResult result;

	SearchEventResultClickListener(SearchEventResult s) {
		result = s;
	}

	public final void onClick(View v) {
		result.openEvent(v.getId());
	}
}
