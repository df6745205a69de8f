/*
 * Handler that turns result messages for PinEntry into screen actions: what 0 opens PinPrompt with
 * IS_PIN set under request code 25, and what 1 shows a wrong-password alert.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class PinEntryHandler extends Handler
{

	PinEntryHandler (final PinEntry activity)
	{

		this.activity = activity;

	}

	@Override
	public final void handleMessage (final Message message)
	{

		// Messages with any other what value are ignored.
		switch (message.what)
		{

			case 0:  //Success

				final Intent intent = new Intent (this.activity.context, PinPrompt.class);
		    	intent.putExtra ("IS_PIN", true);
                this.activity.startActivityForResult (intent, 25);

			break;
			case 1:  //Failed

				this.activity.showSecurityAlert ("Wrong password");

			break;

		}

	}

	private final PinEntry activity;

}
