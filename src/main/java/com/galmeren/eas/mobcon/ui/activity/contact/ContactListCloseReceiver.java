/*
 * Broadcast receiver that, for any broadcast it receives, finishes its ContactList and clears the
 * AppState reminder flag. It also resets EASSync.menuCounter to 1 only when it was 3; other
 * counter values are left alone.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.sorting.AppState;

final class ContactListCloseReceiver
  extends BroadcastReceiver
{
  @Override
  public final void onReceive(Context paramContext, Intent paramIntent)
  {
    list.finish();
    AppState.reminderActive = false;
    if(EASSync.menuCounter == 3)
    {
    	EASSync.menuCounter = 1;
    }
  }

  ContactListCloseReceiver(ContactList paramContactList)
  {
	  super();
      list = paramContactList;
    }
  final ContactList list;
}
