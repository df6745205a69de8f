/*
 * Handler that passes each message's what code, without its data, on to
 * ProgressView.progressHandler; while alerts are suppressed the message is dropped.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;

final class ProgressForwardHandler extends Handler
{

    ProgressForwardHandler(EmailExpList emailexplist)
    {
        super();
        expList = emailexplist;
    }

    public final void handleMessage(Message message)
    {
        if(!EASSync.suppressAlerts)
            ProgressView.progressHandler.sendEmptyMessage(message.what);
    }

    final EmailExpList expList;
}
