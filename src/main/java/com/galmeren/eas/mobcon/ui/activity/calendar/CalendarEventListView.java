package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of an event list: the title, then the reminder minutes and the event status; or a
 * single message. index is the row's event in the list.
 */
final class CalendarEventListView extends LinearLayout {
	private final int index;

	CalendarEventListView(Context context, String title, String reminder, String eventStatus, int index) {
		super(context);
		this.index = index;
		setOrientation(VERTICAL);
		TextView titleView = addText(title);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		addText((reminder == null ? "" : reminder) + "  " + (eventStatus == null ? "" : eventStatus));
	}

	CalendarEventListView(Context context, String message) {
		super(context);
		this.index = -1;
		addText(message);
	}

	int getIndex() {
		return index;
	}

	private TextView addText(String text) {
		TextView view = new TextView(getContext());
		view.setText(text);
		view.setPadding(5, 5, 5, 5);
		addView(view);
		return view;
	}
}
