/*
 * Launches the system ringtone picker for the editor, passing the stored tone when there is one,
 * and moves focus to the ringtone field. The choice comes back to TaskAddEdit as an activity
 * result under request code 6.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.view.View;

final class TaskAddEditRingtoneListener
	implements android.view.View.OnClickListener
{

	public void onClick(View view)
	{
		Intent intent = new Intent("android.intent.action.RINGTONE_PICKER");
		intent.putExtra("android.intent.extra.ringtone.TYPE", 2);
		intent.putExtra("android.intent.extra.ringtone.TITLE", "Select Tone");
		// A null, empty or "DEFAULT" value sends a null existing URI, so no stored tone is passed
		// to the picker; any other string is parsed as a URI.
		if(addEditView.ringtoneUri != null && !addEditView.ringtoneUri.equals("") && !addEditView.ringtoneUri.equals("DEFAULT"))
			intent.putExtra("android.intent.extra.ringtone.EXISTING_URI", Uri.parse(addEditView.ringtoneUri));
		else
			intent.putExtra("android.intent.extra.ringtone.EXISTING_URI", (Parcelable)null);
		addEditView.startActivityForResult(intent, 6);
		addEditView.ringtoneField.requestFocus();
		addEditView.ringtoneField.requestFocusFromTouch();
	}

	final TaskAddEdit addEditView;

	TaskAddEditRingtoneListener(TaskAddEdit taskaddedit)
	{
		super();
		addEditView = taskaddedit;
	}
}
