/*
 * Dialog button handler for PausePinEntry that clears a flagged PIN mismatch and empties the PIN
 * field, so the next attempt starts from a blank field.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;
import android.widget.EditText;

import com.galmeren.eas.mobcon.ui.activity.R;

final class PausePinResetListener implements DialogInterface.OnClickListener
{

	PausePinResetListener (final PausePinEntry activity)
	{

		this.activity = activity;

	}

	@Override
	public final void onClick (final DialogInterface dialog, final int which)
	{

		// Does nothing unless PausePinSubmitListener flagged a mismatch, so a second press leaves
		// the field alone.
		if (this.activity.pinChecked)
		{

			this.activity.pinChecked = false;

			final EditText editTxtPin = (EditText) this.activity.findViewById (R.id.editTxtPin);
			editTxtPin.setText ("");

		}

	}

	private final PausePinEntry activity;

}
