/*
 * Timer task that opens the contact list on every tick: it clears ContactList's search mode,
 * passes SEARCH false and an empty QUERY, starts ContactList and finishes the current activity. It
 * also counts ticks in the controller's shared pollCount; past 10 it dismisses dialog 19, cancels
 * itself, clears the static timer and resets the count, and still opens the list on that tick.
 */
package com.galmeren.eas.sync2;

import android.content.Intent;
import android.os.Bundle;

import com.galmeren.eas.mobcon.ui.activity.contact.ContactList;

import java.util.TimerTask;

final class ContactListLauncherTask extends TimerTask
{	
	final SyncController controller;	

	ContactListLauncherTask(SyncController controller)
	{
		this.controller = controller; 
	}
	
	
	public final void run()
	{	
		controller.pollCount = controller.pollCount + 1;
		if(this.controller.pollCount > 10)
		{
			try
			{
				controller.activity.dismissDialog(19);
			}
			catch(Exception ex){}
			cancel();
			SyncController.timer = null;
			this.controller.pollCount = 0;
		}
		
		ContactList.searchMode = false;
		Intent intent = new Intent(controller.appContext, ContactList.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("SEARCH", false);
		bundle.putString("QUERY", "");
		intent.putExtras(bundle);
		intent.setFlags(0x00020000);				
		controller.activity.startActivity(intent);
		controller.activity.finish();
	}
}
