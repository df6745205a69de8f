/*
 * Dialog button handler that empties the PIN field of PinEntry on any press. Unlike
 * PinEntryDismissListener, it neither checks nor clears the pinChecked flag.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;
import android.widget.EditText;

import com.galmeren.eas.mobcon.ui.activity.R;

final class PinEntryResetListener implements DialogInterface.OnClickListener
{

	PinEntryResetListener (final PinEntry activity)
	{

		this.activity = activity;

	}

	@Override
	public final void onClick (final DialogInterface dialog, final int which)
	{

		final EditText editTxtPin = (EditText) this.activity.findViewById (R.id.editTxtPin);
		editTxtPin.setText ("");

	}

	private final PinEntry activity;

}
