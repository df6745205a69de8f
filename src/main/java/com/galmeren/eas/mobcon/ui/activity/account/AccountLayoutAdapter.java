package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Adapter over a list of prebuilt layouts, one per list row
 * */
final class AccountLayoutAdapter extends BaseAdapter
{    
	final AccountsList accounts;
	
	/**
     * Called to construct the adapter
     * @param accountsList The activity for which this object is the adapter.
     */
	public AccountLayoutAdapter(AccountsList accountsList){
		accounts = accountsList;
	}
        
    /**
     * Rows keep insertion order, so a row's position is its index here. Only LinearLayouts enter,
     * since addView is the only way in.
     */
    private ArrayList views = new ArrayList();

    /**
 	* Add a Linear Layout View to the adapter object
 	* @param v The view widget to be added to the list
 	*/
    public final void addView(LinearLayout v) {
    	views.add(v);
    }

    /**
 	* Get the number of view widgets on the list
 	* @return int number of objects in the array of views
 	*/
    @Override
	public final int getCount() {
    	 return views.size();
    }

    /**
 	* Get an item from list of view widgets on the list
 	* @param position position of the object to retrieve
 	* @return Object of the view in the arraylist
 	*/
    @Override
	public final Object getItem(int position) {
    	 // A position outside 0..count-1 throws IndexOutOfBoundsException.
    	 return views.get(position);
    }

    /**
 	* Get an id from view widget on the list
 	* @param position position of the associated id to retrieve
 	* @return long of the associated view layout id
 	*/
    @Override
	public final long getItemId(int position) {
    	 // The item id is the row's view id. AccountSelectListener finds the row by this id, so
    	 // every row needs its own id.
    	 return ((LinearLayout)views.get(position)).getId();
    }

    /**
 	* Get a view widget on the list
 	* @param position position of the view to retrieve
 	* @return View of specified position 
 	*/
    @Override
	public final View getView(int position, View convertView, ViewGroup parent) {
    	 // convertView is ignored and the prebuilt row for the position is always returned.
    	 return (View)views.get(position);
    }
    
}
