/*
 * Checkbox listener that requests a fresh layout of the button, logs the new state, and copies
 * that state into the contact view's checked field.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.util.Log;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

final class ContactCheckListener implements OnCheckedChangeListener {

	final ContactView view;

	ContactCheckListener(ContactView view) {
		this.view = view;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		buttonView.requestLayout();
		Log.d("CHECKLISTENER", "arg1:" + isChecked);
		view.checked = isChecked;	
	}

}
