package com.galmeren.eas.mobcon.ui.activity.contact;

import android.content.DialogInterface;

/**
 * Yes to "add all to phone": copies every stored contact to the phone's contacts.
 */
final class AllContactsYesListener implements DialogInterface.OnClickListener {
	final UniversalContacts contacts;

	AllContactsYesListener(UniversalContacts universalContacts) {
		contacts = universalContacts;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		contacts.refreshContacts(true);
	}
}
