/*
 * List dialog listener that cancels the dialog. It then passes the chosen item, looked up by the
 * clicked index in the stored choices, together with the title to onChoiceSelected.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.DialogInterface;

final class UniversalDayViewChoiceListener implements DialogInterface.OnClickListener {
	final UniversalDayView view;
	private final CharSequence[] choices;
	private final String title;

	UniversalDayViewChoiceListener(UniversalDayView u, CharSequence[] items,
			String title1) {
		view = u;
		choices = items;
		title = title1;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		view.onChoiceSelected(choices[which], title);
	}
}
