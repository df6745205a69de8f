/*
 * List adapter that keeps MailHeaderView rows in the order they were added and hands each stored
 * view back from getView, ignoring convertView, so every header keeps its own view instance. Item
 * ids are simply positions.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public final class MailHeaderAdapter extends BaseAdapter {
	
	private ArrayList headers = new ArrayList();
	
	public final void addHeader( final MailHeaderView item ){
		headers.add(item);
	}  
	
	public final int getCount() {
	   return headers.size();
	}

	public final Object getItem( final int position ) {
		return headers.get( position );
	}

	public final long getItemId( final int position ) {
		return ( long )position;
	}

	public final View getView( final int position, final View convertView, final ViewGroup parent ) {
		return ( View )headers.get( position );
	}	
}
