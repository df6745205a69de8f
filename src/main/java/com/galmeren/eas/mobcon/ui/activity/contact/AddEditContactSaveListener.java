package com.galmeren.eas.mobcon.ui.activity.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.galmeren.eas.db.ContactDatabase;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sorting.HashUtil;

/**
 * Save button: copies the boxes into the contact and writes it with STATUS 1, so the next contacts
 * sync sends it to the server (an Add while it has no server id, else a Change). A contact with
 * every field empty is refused.
 */
final class AddEditContactSaveListener implements View.OnClickListener {
	final AddEditContact activity;

	AddEditContactSaveListener(AddEditContact contact) {
		activity = contact;
	}

	@Override
	public final void onClick(View view) {
		activity.saveFields();
		if (!activity.hasAnyText()) {
			new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.contact_title).setMessage(R.string.alert_no_information)
					.setPositiveButton(android.R.string.ok, null).create().show();
			return;
		}
		// Universal contacts name their account; the others belong to the current one.
		String account = activity.getIntent().getStringExtra("EMAIL");
		activity.contact.setStatus(1);
		ContactDatabase database = new ContactDatabase(activity.context);
		try {
			database.saveContact(activity.contact, activity.editing, account != null ? account : HashUtil.defaultKey);
		} finally {
			database.close();
		}
		ContactList.reloadAfterSave = true;
		try {
			activity.unregisterReceiver(activity.screenReceiver);
		} catch (Exception e) {
		}
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
