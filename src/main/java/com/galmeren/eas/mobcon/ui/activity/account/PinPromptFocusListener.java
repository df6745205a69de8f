/*
 * OK button handler for the validation alert of PinPromptDoneListener: it moves focus back to the
 * PIN field so the user can type again at once.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;
import android.widget.EditText;

final class PinPromptFocusListener implements DialogInterface.OnClickListener
{

	PinPromptFocusListener (final PinPromptDoneListener listener, final EditText editTxtPin)
	{

		this.listener = listener;
		this.editTxtPin = editTxtPin;

	}

	@Override
	public final void onClick (final DialogInterface dialog, final int which)
	{

		this.editTxtPin.requestFocus ();

	}

	private final PinPromptDoneListener listener;
	private final EditText editTxtPin;

}
