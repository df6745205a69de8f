/*
 * Thread body that calls initDayView between two receiver unregistrations, then drops the view's
 * progress receiver and finishes the activity started with request code 9.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

final class DayViewCloseThread extends Thread {
	DayViewCloseThread(CalendarDayView view) { super(); this.dayView = view; }
	final CalendarDayView dayView;
	public final void run() { 
		CalendarDayView.unregisterRegisteredReceivers();
		dayView.initDayView();
		
		CalendarDayView.unregisterRegisteredReceivers(); 
		CalendarDayView.unregisterProgressReceiver(dayView);
		
		dayView.finishActivity(9);
	}
}
