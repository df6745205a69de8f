package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.LinearLayout;

/**
 * A contact row with a check box: the name and address as the box's label; {@link #checked}
 * follows the box.
 */
final class ContactView extends LinearLayout {

	/** Whether the row's box is checked. */
	boolean checked = false;
	/** The contact's e-mail address. */
	final String address;

	ContactView(final Context context, final String name, final String address, final int position) {
		super(context);
		this.address = address;
		CheckBox box = new CheckBox(context);
		box.setText(name + " <" + address + ">");
		box.setOnCheckedChangeListener(new ContactCheckListener(this));
		addView(box);
		// The id is the row's index in the list.
		setId(position);
	}
}
