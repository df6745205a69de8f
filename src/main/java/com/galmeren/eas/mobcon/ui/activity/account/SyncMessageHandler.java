/*
 * Handles sync result messages for the settings list: what 0 carries error text under errMsg, what
 * 1 opens the OutOfOffice screen, and other codes are ignored.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.mobcon.ui.activity.EASSync;

final class SyncMessageHandler extends Handler {

    final SettingsExpList settings;
    
    SyncMessageHandler(SettingsExpList settingsList) {
        super();
        settings = settingsList;
    }

    @Override
    public final void handleMessage(Message msg) {
	    switch (msg.what) {
	    case 0:
	        // The two named errors mark provisioning as needed and retry the sync, and
	        // provisioning also clears the stored protocol version; any other text is shown as an
	        // ERROR alert.
	        if ( msg.getData().getString("errMsg").equals("Device Provisioning required") || msg.getData().getString("errMsg").equals("Synchronization not enabled")) {
	        	settings.needsProvisioning = true;
	        	if (msg.getData().getString("errMsg").equals("Device Provisioning required")) 
	        		SettingsExpList.settingsStore.setProtocolVersion("");
				settings.retrySync();
	        } else {
	        	settings.showAlert(msg.getData().getString("errMsg"), "ERROR");
	        }
	        break;
	    case 1:
	        if (!EASSync.suppressAlerts) {
			    final Intent oofIntent = new Intent(settings.context, OutOfOffice.class);
			    settings.startActivityForResult(oofIntent, 12);
	        }
	        break;
	    
	    }
    }
    
}
