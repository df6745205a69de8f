/*
 * Backs a list with an in-memory ArrayList of CalendarEventListView rows: addItem appends one, and
 * the count, item and view all come straight from that list by position.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Holds prebuilt event rows. getView returns them as stored and never reuses convertView.
 */
final class EventListAdapter extends BaseAdapter {
	/**
	 * The insertion order is the display order, and no shown code removes a row.
	 */
	private final ArrayList<CalendarEventListView> rows = new ArrayList<CalendarEventListView>();

	final void addItem(CalendarEventListView row) {
		rows.add(row);
	}

	@Override
	public final int getCount() {
		return rows.size();
	}

	@Override
	public final Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// Ids are plain positions; since addItem only appends, a row keeps its id as more rows are
		// added.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		return rows.get(position);
	}
}
