/*
 * Click handler that gives touch-mode focus to the day checkbox dayCheck7 of the SyncChooseDays
 * screen it was built with.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;

final class FocusDay7Listener implements View.OnClickListener {

	final SyncChooseDays owner;

    FocusDay7Listener(SyncChooseDays daysActivity) {
        super();
        owner = daysActivity;
    }

    @Override
	public final void onClick(View paramView) {
		owner.dayCheck7.requestFocusFromTouch();
	}

}
