/*
 * Handler that, for any message it receives, reloads ContactList contacts in non-search mode on
 * the thread that owns it.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class ContactReloadHandler extends Handler {
	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		
		try
		{
			list.loadContacts(false);
			
	       
		}
		catch(Exception ex)
		{
			
			ex.printStackTrace();
			// A failure becomes a what=0 message carrying the exception text under errMsg, the
			// same form that ContactListHandler's error case reads.
			Message m = new Message();
			Bundle mData = new Bundle();
			   mData.putString("errMsg", ex.getMessage());
			   m.setData(mData);
			   m.what = 0;
			   list.mainHandler.sendMessage(m);
		}
	}

	ContactReloadHandler(ContactList contactList) {
		super();
		this.list = contactList;
	}

	final ContactList list;
}
