/*
 * Runnable that calls RTimeZone.updateTimeZone on whichever thread runs it.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

final class RTimeZoneUpdater implements Runnable
{

	RTimeZoneUpdater (final RTimeZone activity)
	{

		this.activity = activity;

	}

	@Override
	public final void run ()
	{

		this.activity.updateTimeZone ();

	}

	private final RTimeZone activity;

}
