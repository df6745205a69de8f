/*
 * Relays each message's what code to ProgressView's static handler as an empty message, and drops
 * it while EASSync.suppressAlerts is set; nothing else in the message is forwarded.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;

final class ProgressRelayHandler extends Handler {
	ProgressRelayHandler(CalendarDayView view) { super(); this.dayView = view; }
	final CalendarDayView dayView;
	public final void handleMessage(Message message) {
		if(!EASSync.suppressAlerts) ProgressView.handler.sendEmptyMessage(message.what); 
	}
}
