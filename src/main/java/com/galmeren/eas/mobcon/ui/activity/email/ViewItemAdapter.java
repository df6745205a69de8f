/*
 * ArrayAdapter that serves views straight from its own items list: each row is the stored View
 * itself, its id is that view's id, and convertView is ignored. Count follows items.size().
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

final class ViewItemAdapter extends ArrayAdapter
{

    public final int getCount()
    {
        return items.size();
    }

    public final Object getItem(int i)
    {
        return (View)items.get(i);
    }

    public final long getItemId(int i)
    {
        return (long)((View)items.get(i)).getId();
    }

    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        return (View)items.get(i);
    }

    protected ViewItemAdapter()
    {
        super(null, 0);
    }

    private ArrayList items;
}
