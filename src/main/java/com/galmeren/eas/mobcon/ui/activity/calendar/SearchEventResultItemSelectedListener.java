/*
 * Selection listener that records the selected list position in result.selectedIndex; when the
 * selection clears, the last stored index is kept.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.View;
import android.widget.AdapterView;

final class SearchEventResultItemSelectedListener implements AdapterView.OnItemSelectedListener {
	final SearchEventResult result;

	SearchEventResultItemSelectedListener(SearchEventResult s) {
		result = s;
	}

	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		result.selectedIndex = position;
	}

	public final void onNothingSelected(AdapterView<?> parent) {
	}
}
