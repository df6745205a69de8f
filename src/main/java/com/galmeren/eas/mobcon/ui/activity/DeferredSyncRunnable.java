/*
 * Runnable that calls MenuGrid.startTaskSync for its grid and swallows any exception from it.
 */
package com.galmeren.eas.mobcon.ui.activity;

final class DeferredSyncRunnable implements Runnable
{
	final MenuGrid grid;

	DeferredSyncRunnable(MenuGrid me)
	{
		this.grid = me;
	}

	@Override
	public final void run()
	{
		try {
			MenuGrid.startTaskSync(this.grid);
			return;
		}catch (Exception e) {
		}
	}
}
