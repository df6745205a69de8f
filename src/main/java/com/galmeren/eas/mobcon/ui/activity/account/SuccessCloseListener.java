package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Exits the activity and returns to the page that called it
 */
final class SuccessCloseListener implements OnClickListener {
	final AccountSaveSuccess activity;
	
	/**
	 * Called to construct the listener.
	 * @param successActivity The activity for which this object is the listener.
	 */
	SuccessCloseListener(AccountSaveSuccess successActivity) {
		activity = successActivity;
	}

	/**
     * Exit this activity
     * @param view The view that was clicked.
     */
	@Override
	public final void onClick(View view) {
		// The caller always gets RESULT_CANCELED with no data intent when this screen closes.
		activity.setResult(Activity.RESULT_CANCELED, null);
		activity.finish();
	}

}
