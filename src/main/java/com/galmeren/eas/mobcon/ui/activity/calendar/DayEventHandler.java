/*
 * Turns sync result messages for the day-event screen into UI actions on the CalendarDayEventView
 * it holds. handleMessage picks a branch by message.what and reads the text to show from the
 * "errMsg" bundle entry: code 0 handles provisioning or errors, while codes 1 and 4 show a toast
 * and close the screen. A SyncKeyDao is opened for each message and closed in the finally block,
 * whichever branch runs or fails.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.galmeren.eas.db.SyncKeyDao;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.sorting.HashUtil;

final class DayEventHandler extends Handler {
    final CalendarDayEventView view;

    DayEventHandler(CalendarDayEventView calendardayeventview) {
        view = calendardayeventview;
    }

    public final void handleMessage(Message message) {
        String s = (new StringBuilder()).append("********** CEV ").append(message.what).toString();
        CalendarDayEventView.doLog();
        SyncKeyDao syncKeyDao = new SyncKeyDao(CalendarDayEventView.appContext);
        // Any exception is printed and swallowed, so the handler never propagates it. One example
        // is the NullPointerException raised when the bundle has no "errMsg" entry and getString
        // returns null.
        try
        {
        switch(message.what) {
        case 0: 
            // Only these two exact strings select the provisioning path; any other text, including
            // the same words in different case, falls to the error branch.
            if(message.getData().getString("errMsg").equals("Device Provisioning required") || message.getData().getString("errMsg").equals("Synchronization not enabled"))
            {
                // After a device wipe, provisionRequired is left unchanged.
                if(!PolicyManager.deviceWiped)
                {
                    view.provisionRequired = true;
                }
                if(message.getData().getString("errMsg").equals("Device Provisioning required"))
                {
                    // Only the provisioning-required message clears the stored policy key;
                    // "Synchronization not enabled" keeps it.
                    view.account.setPolicyKey("");
                }
                // With the screen on the user is asked whether to provision. With the screen off,
                // handleProvisioning runs directly.
                if(!view.screenOff)
                {
                	view.askProvisioning(message.getData().getString("errMsg"));
                }
                else
                {
                    view.handleProvisioning();
                }
            } else {
                view.errorOccurred = true;
                if(!view.screenOff)
                {
                    String as[] = {
                        "ERROR"
                    };
                    String as2[] = {
                        message.getData().getString("errMsg")
                    };
        			// The error is written to the Calendar sync key only with the screen on, but
        			// the message below is always shown.
        			syncKeyDao.updateSyncKey("Calendar", as, as2, HashUtil.defaultKey);
                }
                view.showMessage(message.getData().getString("errMsg"), "ERROR");
            }
            break;

        case 1:
            // With alerts suppressed, the screen closes with result -1 (Activity.RESULT_OK) and no
            // toast is shown.
            if(EASSync.suppressAlerts)
            {
                view.setResult(-1);
                view.finish();
            } else {
                Toast toast = Toast.makeText(CalendarDayEventView.appContext, message.getData().getString("errMsg"), Toast.LENGTH_SHORT);
                toast.setGravity(1, 0, 0);
                toast.show();
                view.setResult(-1);
                view.finish();
            }
            break;

        case 4:
            // Unlike code 1, code 4 does nothing when alerts are suppressed, so the screen stays
            // open.
            if(!EASSync.suppressAlerts)
            {
                Toast toast1 = Toast.makeText(CalendarDayEventView.appContext, message.getData().getString("errMsg"), Toast.LENGTH_SHORT);
                toast1.setGravity(1, 0, 0);
                toast1.show();
                view.setResult(-1);
                view.finish();
            }
            break;

        default:
            break;
        }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
        	syncKeyDao.close();
        }
    }
}
