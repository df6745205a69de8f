/*
 * Cancel button handler for the day-choice screen: it reports RESULT_CANCELED with no data intent
 * to the caller and then closes the activity.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.Activity;
import android.view.View;

final class CancelDaysClickListener implements View.OnClickListener {

	final SyncChooseDays owner;

    CancelDaysClickListener(SyncChooseDays daysActivity) {
        super();
        owner = daysActivity;
    }

    @Override
	public final void onClick(View paramView) {
		owner.setResult(Activity.RESULT_CANCELED, null);
		owner.finish();
	}

}
