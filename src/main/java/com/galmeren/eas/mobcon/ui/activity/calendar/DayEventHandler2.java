/*
 * Forwards the code of each message it receives to the progress view's handler, unless sync alerts
 * are suppressed.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;

final class DayEventHandler2 extends Handler {
        final CalendarDayEventView dayEventView;

        DayEventHandler2(CalendarDayEventView dayEventView) {
            this.dayEventView = dayEventView;
        }

        @Override
        public final void handleMessage(Message msg) {
        	// When EASSync.suppressAlerts is true, the message is dropped and nothing else
        	// happens.
        	if(!EASSync.suppressAlerts)
        	{
        		ProgressView.progressHandler.sendEmptyMessage(msg.what);
        	}
        }
    }
