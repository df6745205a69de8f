/*
 * Dialog click listener holding the UniversalContacts screen; its onClick does nothing, so
 * choosing it leaves every contact unchanged.
 */
package com.galmeren.eas.mobcon.ui.activity.contact;

import android.content.DialogInterface;

final class DuplicateNegativeListener implements DialogInterface.OnClickListener {
	final UniversalContacts contacts;

	DuplicateNegativeListener(UniversalContacts universalContacts) {
		contacts = universalContacts;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
