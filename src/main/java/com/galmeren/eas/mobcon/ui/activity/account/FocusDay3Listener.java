/*
 * Click handler that gives touch-mode focus to the day checkbox dayCheck3 of the SyncChooseDays
 * screen it was built with.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;

final class FocusDay3Listener implements View.OnClickListener {

	final SyncChooseDays owner;

    FocusDay3Listener(SyncChooseDays daysActivity) {
        super();
        owner = daysActivity;
    }

    @Override
	public final void onClick(View paramView) {
		owner.dayCheck3.requestFocusFromTouch();
	}

}
