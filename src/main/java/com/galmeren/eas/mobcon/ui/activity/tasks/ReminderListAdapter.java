/*
 * Serves a list of already built LinearLayout rows to a ListView, one stored view per position,
 * with each row's view id as its item id.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;

final class ReminderListAdapter extends BaseAdapter {
	
	final TaskReminderView reminderView;
	private ArrayList m_items;

	public ReminderListAdapter(TaskReminderView taskreminderview) {
		super();
		reminderView = taskreminderview;
		m_items = new ArrayList();
	}

	public void addItem(LinearLayout line) {
		m_items.add(line);
	}

	@Override
	public int getCount() {
		return m_items.size();
	}

	@Override
	public Object getItem(int pos) {
		return m_items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return  ((LinearLayout)m_items.get(pos)).getId();
	}
	
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// convertView is ignored and rows are never recycled, so every added row must be a
		// separate View instance.
		return (View)m_items.get(pos);
	}
}
