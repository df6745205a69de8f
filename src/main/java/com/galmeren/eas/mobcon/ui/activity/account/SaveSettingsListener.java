/*
 * Save-button handler for AutosyncTimeSettings. On the tab named "tab_SYNC" it shows the
 * not-valid-frequency alert when isValidTimeRange() fails. Otherwise it calls toggleSync().
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;

import com.galmeren.eas.mobcon.ui.activity.R;

final class SaveSettingsListener implements android.view.View.OnClickListener {
    SaveSettingsListener(AutosyncTimeSettings autosynctimesettings)
    {
        settings = autosynctimesettings;
    }

    /**
     * The static currentTab is compared ignoring case and must be non-null here, or the call
     * throws.
     */
    public final void onClick(View v)
    {
        // Only the periodic sync tab needs a valid frequency
        if(AutoSyncSettings.currentTab.equalsIgnoreCase("tab_SYNC") && !settings.isValidTimeRange())
            settings.showAlert(settings.getResources().getString(R.string.alert_NotValid_Frequency));
        else
            settings.toggleSync();
    }

    final AutosyncTimeSettings settings;
}
