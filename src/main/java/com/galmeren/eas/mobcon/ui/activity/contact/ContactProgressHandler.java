/*
 * Handler that relays only each message's what code, without its data, to ProgressView.handler.
 * All messages are dropped while EASSync.suppressAlerts is true, and the stored ContactList is not
 * used.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;

final class ContactProgressHandler extends Handler {
	@Override
	public final void handleMessage(Message message) {
		if(EASSync.suppressAlerts == false)
			ProgressView.handler.sendEmptyMessage(message.what);
	}

	ContactProgressHandler(ContactList contactList) {
		super();
		list = contactList;
	}

	
	final ContactList list;
}
