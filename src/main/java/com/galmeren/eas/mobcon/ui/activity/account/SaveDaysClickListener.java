/*
 * Save button handler for the day-choice screen that requires at least one of the seven day
 * checkboxes to be checked before saving.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;

import com.galmeren.eas.mobcon.ui.activity.R;

final class SaveDaysClickListener implements View.OnClickListener {

	final SyncChooseDays owner;

    SaveDaysClickListener(SyncChooseDays daysActivity) {
        super();
        owner = daysActivity;
    }

    @Override
	public final void onClick(View paramView) {
		// With none checked it shows the select-day alert and saves nothing, while any single
		// checked box is enough to call saveChosenDays.
		if ( !owner.dayCheck1.isChecked() && !owner.dayCheck2.isChecked() && !owner.dayCheck3.isChecked() && !owner.dayCheck4.isChecked() && !owner.dayCheck5.isChecked() && !owner.dayCheck6.isChecked() && !owner.dayCheck7.isChecked() ) {
			owner.showAlert(owner.getString(R.string.select_day));
		} else {
			owner.saveChosenDays();
		}
	}

}
