/*
 * Main-thread handler that reacts to sync results for the task add/edit screen by message code.
 * Code 1 shows the Msg text as a toast and closes the screen with RESULT_OK. Code 0 handles an
 * errMsg: it either hands the outcome to onSyncComplete, or records the error and shows an alert.
 * Code 148 restarts the ping service for the default account and posts a code 1 message to the
 * owner's resultHandler. A SyncKeyDao is opened for each message and closed in finally, whichever
 * branch runs.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.galmeren.eas.db.SyncKeyDao;
import com.galmeren.eas.mobcon.service.PingService;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.storage.PingManager;

/**
 * The sync handler.
 */
final class TaskAddEditSyncHandler extends Handler
{
	final TaskAddEdit owner;
	TaskAddEditSyncHandler(final TaskAddEdit task)
    {
		super();
		owner = task;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
		// Created before the switch, although only the code 0 error branch writes through it, so
		// that finally can close it on every path.
		final SyncKeyDao syncKeyDao = new SyncKeyDao(this.owner.context);
		try
        {
            switch (msg.what)
            {
                case 1: // show result
                    EASSync.paused = false;
                    final String sWebPortal = "EASSync.mIsProgressBarCancelled::"
                            + EASSync.suppressAlerts;
                    // The shared progress state is cleared before the suppressAlerts check, so it
                    // is reset even when nothing is shown.
                    TaskAddEdit.clearProgressState();
                    if (!EASSync.suppressAlerts)
                    {
                        final Toast mToast = Toast.makeText(this.owner.context,
                                msg.getData().getString("Msg"), Toast.LENGTH_SHORT);
                        mToast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                        mToast.show();
                        // Setting the result and finishing happen only inside the suppressAlerts
                        // check; with alerts suppressed, the screen stays open.
                        this.owner.setResult(Activity.RESULT_OK);
                        this.owner.finish();
                    }
                    break;
                case 0: // show result
                    // Closes any activity this screen started with request code 3 before the error
                    // is examined.
                    this.owner.finishActivity(3);
                    // If the bundle has no errMsg, getString yields null and equals throws. The
                    // catch at the end logs it and the message is otherwise dropped.
                    if (msg.getData().getString("errMsg").equals(
                            "Device Provisioning required")
                            || msg.getData().getString("errMsg").equals(
                                    "Synchronization not enabled"))
                    {
                        // syncDone is left unchanged when PolicyManager reports a device wipe.
                        if (!PolicyManager.deviceWiped)
                        {
                            this.owner.syncDone = true;
                        }
                        if (msg.getData().getString("errMsg").equals(
                                "Device Provisioning required"))
                        {
                            // Only the provisioning case clears the account's stored policy key;
                            // the not-enabled case keeps it.
                            this.owner.account.setPolicyKey("");
                        }
                        // Both of these two error texts end the sync through the owner's normal
                        // completion path instead of an error alert.
                        this.owner.onSyncComplete();
                    }
                    else
                    {
                        // For any other error, ping is re-enabled for this account's email and its
                        // HashUtil.cache entry is set to false before the error is stored and
                        // shown.
                        PingManager.accountPingEnabled.put(this.owner.account
                                .getEmail(), true);
                        HashUtil.cache.put(this.owner.account
                                .getEmail(), false);
                        
                        // The datawipe text is shown but not stored. Any other error text is
                        // written to the ERROR column of this account's Tasks sync-key row.
                        if (!msg.getData().getString("errMsg")
                                .equals("Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization."))
                        {
                            final String[] cols = { "ERROR" };
                            final String[] data = {
                                    msg.getData().getString("errMsg") };
                            syncKeyDao.updateSyncKey(
                                    "Tasks", cols, data, this.owner.account.getEmail());
                            
                        }
                        this.owner.showAlert(msg.getData()
                                .getString("errMsg"), "ERROR");
                    }
                    break;
                // Code 148 releases the wake lock, re-enables ping for the default account and
                // starts PingService with START_SYNC for it before reporting success.
                case 148:
                    {
                        final Message mMessage = new Message();
                        final Bundle data = new Bundle();
                        
                        // If release throws, the catch below logs it and the remaining steps,
                        // including the success message, are skipped.
                        this.owner.wakeLock.release();
                        // These maps are keyed by HashUtil.defaultKey here, whereas the code 0
                        // branch keys them by the account email.
                        PingManager.accountPingEnabled.put(HashUtil.defaultKey, true);
                        HashUtil.cache.put(HashUtil.defaultKey, false);
                        Intent startPingService = new Intent(this.owner.context,
                                PingService.class);
                        startPingService.setAction("START_SYNC");
                        startPingService.putExtra("EMAIL", HashUtil.defaultKey);
                        this.owner.context.startService(startPingService);
                        this.owner.finishActivity(3);
                        data.putString("Msg",
                                "Tasks Synchronization completed successfully");
                        data.putString("EMAIL", this.owner.account.getEmail());
                        mMessage.setData(data);
                        mMessage.what = 1;
                        // Success is reported as a code 1 message carrying the Msg text and the
                        // account email.
                        this.owner.resultHandler.sendMessage(mMessage);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any failure inside the switch is only printed; the message is then dropped without
            // further handling.
            e.printStackTrace();
        } finally {
            syncKeyDao.close();
        }
	}
}
