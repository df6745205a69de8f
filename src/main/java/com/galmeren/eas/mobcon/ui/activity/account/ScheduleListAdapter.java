/*
 * Adapter that shows each string in ScheduledList.titles as a ScheduleRowView, using the list
 * position as the item id and rebinding recycled rows instead of building new ones.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public final class ScheduleListAdapter extends BaseAdapter {
	final ScheduledList list;
    private ArrayList  items = new ArrayList();

    public ScheduleListAdapter(ScheduledList list, Context context) {
    	this.list = list;
        // Stored on the ScheduledList rather than here, so getView builds every row from
        // list.itemContext.
        this.list.itemContext = context;
    }

    public final int getCount() {
    	return this.list.titles.length;
    }

    public final Object getItem(int position) {
        return this.list.titles[position];
    }

    public final long getItemId(int position) {
        return (long)position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        ScheduleRowView row;
        // A non-null convertView is cast without a check, so this adapter must only receive views
        // that it created itself.
        if(convertView == null) {
            row = new ScheduleRowView(this.list, this.list.itemContext, this.list.titles[position], position);
            row.bind(this.list.titles[position], position);
        } else {
            row = (ScheduleRowView)convertView;
            row.bind(this.list.titles[position], position);
        }

        return row;
    }
}
