package com.galmeren.eas.mobcon.ui.activity.account;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;

import com.galmeren.eas.mobcon.ui.activity.R;

/**
 * Checks to see if a selection for radio button has been made
 * If not, display alert dialog
 */
final class ScheduleValidationListener implements OnClickListener {
   final AutoSyncSettings settings;
   
   private final RadioButton everyButton;
   private final RadioButton weekButton;
   private final RadioButton customButton;

	/**
	 * Called to construct the listener.
	 * @param autoSettings The activity for which this object is the listener.
	 */
	ScheduleValidationListener(AutoSyncSettings autoSettings,
			RadioButton every,
			RadioButton week,
			RadioButton custom) {
		settings = autoSettings;
		everyButton = every;
		weekButton = week;
		customButton = custom;
	}

    @Override
    public final void onClick(View view) {
           // The check reads the buttons' checked state, not selectedRadio. With none checked, the
           // prompt text goes through applySetting and no schedule is set.
           if (everyButton.isChecked() == false && weekButton.isChecked() == false
                        && customButton.isChecked() == false) {
        	   settings.applySetting(settings.getString(R.string.select_scheduletype));
           }
           else
                 settings.setScheduleFromRadio();
    }
}
