package com.galmeren.eas.mobcon.ui.activity.contact;

import android.content.Intent;

import com.galmeren.eas.mobcon.ui.activity.ProgressView;
import com.galmeren.eas.mobcon.ui.activity.R;

/**
 * Takes a saved edit back to the list: the progress screen opens (request 9) and
 * ViewContactFinishThread reloads the cache, asks ContactList to reload and closes the contact.
 */
final class ContactEditListener {
	final ViewContact activity;

	ContactEditListener(ViewContact viewContact) {
		activity = viewContact;
	}

	final void onContactSaved() {
		final Intent progress = new Intent(activity, ProgressView.class);
		progress.putExtra("PROGRESSBAR_LABEL", activity.getString(R.string.status_loading_contacts));
		progress.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
		activity.startActivityForResult(progress, 9);
		new ViewContactFinishThread(this).start();
	}
}
