package com.galmeren.eas.mobcon.ui.activity.contact;

import android.content.DialogInterface;

/**
 * Yes to the duplicates warning: copies the selected contact to the phone's contacts.
 */
final class DuplicateYesListener implements DialogInterface.OnClickListener {
	final UniversalContacts contacts;

	DuplicateYesListener(UniversalContacts universalContacts) {
		contacts = universalContacts;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		contacts.refreshContacts(false);
	}
}
