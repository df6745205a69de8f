/*
 * Makes sure a code is stored before the grid goes on: after AppState.init, a null or empty saved
 * code is replaced by the generated code, which is saved and applied through ConfigManager. The
 * grid is then told the account was checked, unless its account type is 18.
 */
package com.galmeren.eas.mobcon.ui.activity;

import com.galmeren.eas.schedule.ConfigManager;
import com.galmeren.eas.sorting.AppState;

final class AccountCheckRunnable implements Runnable {
	final MenuGrid grid;

	AccountCheckRunnable(final MenuGrid paramMenuGrid) {
		this.grid=paramMenuGrid;
	}

	public final void run() {
		try {
		    AppState.init();
			if (AppState.savedCode==null || AppState.savedCode.equals("")) {
			    MenuGrid.logSyncEvent();
				ConfigManager.getInstance(this.grid.context).saveCode(AppState.generatedCode);
				ConfigManager.getInstance(this.grid.context).applyCode(AppState.generatedCode);
			}
			if (this.grid.account.getAccountType()!=18)
				this.grid.onAccountChecked();
			return;
		} catch (final Exception err) {
		}
	}
}
