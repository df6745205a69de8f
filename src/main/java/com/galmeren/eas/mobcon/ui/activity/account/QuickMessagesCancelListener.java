/*
 * Cancel button handler for QuickMessagesView dialogs that takes no action of its own, so a press
 * changes nothing.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;

final class QuickMessagesCancelListener implements DialogInterface.OnClickListener
{

	QuickMessagesCancelListener (final QuickMessagesView activity)
	{

		this.activity = activity;

	}

	@Override
	public final void onClick (final DialogInterface dialog, final int which)
	{


	}

	private final QuickMessagesView activity;

}
