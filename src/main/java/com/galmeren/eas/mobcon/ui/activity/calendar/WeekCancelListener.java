/*
 * Stops the week view's timer when the dialog this listener is attached to is cancelled, for
 * example by the back key.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.content.DialogInterface;

final class WeekCancelListener implements DialogInterface.OnCancelListener {
		final CalendarWeekView weekView;

		WeekCancelListener(CalendarWeekView weekView) {
			this.weekView = weekView;
		}

		 @Override
		 public final void onCancel(DialogInterface dialog) {
			 weekView.stopWeekTimer();
     }
 }
