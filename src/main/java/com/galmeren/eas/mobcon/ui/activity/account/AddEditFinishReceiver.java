/*
 * Broadcast receiver that closes the quick message editor on receipt, clears the reminder flag and
 * moves the shared menu counter from 3 back to 1.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.sorting.AppState;

/**
 * Finishes the activity 
 */
final class AddEditFinishReceiver extends BroadcastReceiver {

	final AddEditQuickMessages messages;
	
	AddEditFinishReceiver(AddEditQuickMessages quickMessages) {
		messages = quickMessages;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		
		messages.finish();
		AppState.reminderActive = false;
		// Only the value 3 is reset; other counter values stay as they are.
		if (EASSync.menuCounter == 3) EASSync.menuCounter = 1;
		
	}
	
}
