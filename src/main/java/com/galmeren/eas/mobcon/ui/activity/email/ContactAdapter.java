/*
 * List adapter over ContactView rows that HandleSearch fills through addContact. Each stored view
 * is returned as-is from getView, so convertView is ignored and no row is recycled.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public final class ContactAdapter extends BaseAdapter {
  
  final HandleSearch search;
  private ArrayList contacts = new ArrayList();
  
  public ContactAdapter( final HandleSearch search ) {
    this.search = search;
  }

  /**
   * Makes the row clickable before storing it; rows keep insertion order and duplicates are kept.
   */
  public final void addContact( ContactView item ){
      item.setClickable(true);
      contacts.add(item);
  }  
  
  public final int getCount() {
   return contacts.size();
  }

  public final Object getItem( int position ) {
    return contacts.get( position );
  }

  public final long getItemId( int position ) {
    return ( long )position;
  }

  public final View getView( int position, View convertView, ViewGroup parent ) {
    return ( View )contacts.get( position ); 
  }
  }
