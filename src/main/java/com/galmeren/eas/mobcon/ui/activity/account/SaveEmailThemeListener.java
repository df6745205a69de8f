/*
 * Saves SettingsExpList.emailTheme into the EMAIL_THEME column of the current account's settings
 * table, then reloads the account if reloadPending is set.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.Context;
import android.content.DialogInterface;

import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.sorting.HashUtil;

final class SaveEmailThemeListener implements DialogInterface.OnClickListener {
	final SettingsExpList list;

	SaveEmailThemeListener(SettingsExpList settingsListener) {
		this.list = settingsListener;
	}

	public final void onClick(DialogInterface dialogInterface, int i) {
		AccountDatabase accountDatabase = new AccountDatabase(this.list.context);
		try {
			String[] emailThemePair = new String[1];
			String[] emailThemeName = new String[] { "EMAIL_THEME" };
			emailThemePair[0] = String.valueOf(this.list.emailTheme);
			Context context = this.list.context;
			accountDatabase.updateRows("DB_EAS_SETTINGS" + HashUtil.currentKeyHash(), emailThemeName, emailThemePair);
		} catch (Exception ex) {
			// On failure the screen's defaults are restored; the return still runs the finally
			// block, so the database closes and any pending reload happens.
			SettingsExpList.restoreDefaults(this.list);
			ex.printStackTrace();
			return;
		} finally {
			accountDatabase.close();
			if (this.list.reloadPending) {
				SettingsExpList.reloadAccount(this.list);
			}
		}
	}
}
