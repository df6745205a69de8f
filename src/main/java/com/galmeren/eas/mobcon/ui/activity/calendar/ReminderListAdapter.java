/*
 * Serves prebuilt row layouts to a list. Rows are added in order with addRow, and each position
 * returns that same layout as both its item and its view, with the row's view id as its item id.
 * convertView is never used, so each row keeps its own view.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;

	final class ReminderListAdapter extends BaseAdapter{
		final CalendarReminderView reminderView;
		/**
		 * Rows in the order they were added; nothing here removes them.
		 */
		private ArrayList rows;
		
		public ReminderListAdapter(CalendarReminderView reminderView){
			this.reminderView = reminderView;
			rows = new ArrayList();
		}
		
		public final void addRow(LinearLayout row){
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
			return ((LinearLayout)rows.get(position)).getId();
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			return (View) rows.get(position);
		}
		
	}
