/*
 * Runnable that calls MenuGrid.startContactSync for its grid and swallows any exception it throws.
 */
package com.galmeren.eas.mobcon.ui.activity;

final class DeferredRefreshRunnable implements Runnable
{
	final MenuGrid grid;

	DeferredRefreshRunnable(MenuGrid me)
	{
		this.grid = me;
	}

	@Override
	public final void run()
	{
		try {
			MenuGrid.startContactSync(this.grid);
			return;
		}catch (Exception e) {
		}
	}
}
