/*
 * Date picker callback that builds a year-month-day key from the picked date. When the key differs
 * from the current selection, it shows a progress screen with request code 9 and reloads the week
 * on a background thread that closes that screen.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.DatePicker;

import com.galmeren.eas.mobcon.ui.activity.ProgressView;
import com.galmeren.eas.mobcon.ui.activity.R;

final class UniversalDayViewDateSetListener implements
		DatePickerDialog.OnDateSetListener {
	final UniversalDayView view;

	UniversalDayViewDateSetListener(UniversalDayView u) {
		view = u;
	}

	public final void onDateSet(DatePicker datePicker, int y, int m1, int d) {
		view.pickerYear = y;
		view.pickerMonth = m1;
		view.pickerDay = d;
		view.dateString = "" + y;
		// The picker's month is zero-based, so 1 is added; month index 2 and day 7 append "03" and
		// "07", giving an eight-character key.
		int m = m1 + 1;
		if (m < 10) {
			view.dateString = view.dateString + "0";
		}
		view.dateString = view.dateString + m;
		if (d < 10) {
			view.dateString = view.dateString + "0";
		}
		view.dateString = view.dateString + d;
		if (!view.selectedDate.equals(view.dateString)) {
			view.selectedDate = view.dateString;

			com.galmeren.eas.sorting.AppState.dayViewLoading = true;
			Intent intent = new Intent(UniversalDayView.appContext,
					ProgressView.class);
			intent.putExtra("PROGRESSBAR_LABEL",
					view.getString(R.string.fetching_calendar_dayview_data));
			intent.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
			view.startActivityForResult(intent, 9);
			new UniversalDayViewDateRefreshThread(this).start();
		}
		// dateString only holds the key while it is built and is cleared after every pick, whether
		// or not the date changed.
		view.dateString = null;
	}

}
