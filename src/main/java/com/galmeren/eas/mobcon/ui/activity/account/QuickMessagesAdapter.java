/*
 * List adapter for QuickMessagesView whose rows are ready-built LinearLayouts added through
 * addItem, in display order. It hands back each stored layout as the row view.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;

public final class QuickMessagesAdapter extends BaseAdapter
{

	public QuickMessagesAdapter (final QuickMessagesView activity)
	{

		this.activity = activity;

	}

	public final void addItem (final LinearLayout item)
	{

		this.items.add (item);

	}

	@Override
	public final int getCount ()
	{

		return this.items.size ();
	}

	@Override
	public final Object getItem (final int position)
	{

		return this.items.get (position);
	}

	@Override
	public final long getItemId (final int position)
	{

		// The item id is the layout's view id. The click listeners receive it as the long fourth
		// argument of onItemClick and pass it to findViewById to find the row again.
		final LinearLayout ll = (LinearLayout) this.items.get (position);
		return ll.getId ();
	}

	@Override
	public final View getView (final int position, final View view, final ViewGroup parent)
	{


		// The recycled view argument is ignored, so each row always keeps its own layout.
		return (View) this.items.get (position);

	}

	private final QuickMessagesView activity;
	private ArrayList items = new ArrayList ();

}
