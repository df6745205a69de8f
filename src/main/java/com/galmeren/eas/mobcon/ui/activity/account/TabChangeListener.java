/*
 * Reacts to a tab switch in the auto sync settings by recording the previous and current tab ids
 * and setting the title for the direct push or scheduled sync tab. It then loads that tab's stored
 * setting and applies it to the screen.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import com.galmeren.eas.mobcon.ui.activity.R;

/**
 * Updates the title and loads and applies the setting of the
 * direct push or scheduled sync tab when the tab changes.
 */
final class TabChangeListener implements OnTabChangeListener {
	final AutoSyncSettings settings;
	
	private final TextView title;
	
	TabChangeListener(AutoSyncSettings autoSettings,
			TextView dlgTitle) {
		settings = autoSettings;
		title = dlgTitle;
	}

	@Override
	public final void onTabChanged(String tabId) {
		
		AutoSyncSettings.AccountUtils();
		
		// previousTab has to be saved before currentTab is overwritten, or the old tab id is lost.
		AutoSyncSettings.previousTab = AutoSyncSettings.currentTab;
		AutoSyncSettings.currentTab = tabId;
		
		if (tabId == "tab_DP") {
    		title.setText(R.string.autosync_directpush);
    	}
    	else if (AutoSyncSettings.currentTab == "tab_SYNC") {
    		title.setText(R.string.autosync_scheduledsync);
    	}
		
		if (tabId.equalsIgnoreCase("tab_DP")) {
			// State values 1 and 0 both load the "DirectPush" setting; any other state leaves the
			// previous settingValue in place, and that value is still applied.
			if (settings.directPushState == 1) {
				settings.settingValue = settings.loadSetting("DirectPush");
			}
	    	else if (settings.directPushState == 0) {
				settings.settingValue = settings.loadSetting("DirectPush");
	    	}

			settings.applySetting(settings.settingValue);
	    	
		}	
		else if (tabId.equalsIgnoreCase("tab_SYNC")) {
			if (settings.scheduleState == 1) {
				settings.settingValue = settings.loadSetting("ScheduleSync");
			}
	    	else if (settings.scheduleState == 0) {
				settings.settingValue = settings.loadSetting("ScheduleSync");
	    	}

			settings.applySetting(settings.settingValue);
		}
	}
}
