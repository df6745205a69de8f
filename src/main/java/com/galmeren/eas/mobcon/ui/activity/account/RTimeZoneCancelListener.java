/*
 * Dialog button handler for RTimeZone that takes no action, so the time zone stays unchanged.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.DialogInterface;

final class RTimeZoneCancelListener implements DialogInterface.OnClickListener
{

	RTimeZoneCancelListener (final RTimeZone activity)
	{

		this.activity = activity;

	}

	@Override
	public final void onClick (final DialogInterface dialog, final int which)
	{

	}

	private final RTimeZone activity;

}
