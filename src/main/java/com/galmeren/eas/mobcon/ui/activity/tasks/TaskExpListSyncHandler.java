/*
 * Main-thread handler for sync results on the task list screen, chosen by message code. Code 1
 * only shows the Msg text as a toast. Code 0 closes request 4, releases the wake lock and then
 * either completes the sync or records and alerts the error. Code 148 restarts PingService for the
 * default account, releases the wake lock and posts a code 1 success message to resultHandler. The
 * account comes from the static TaskExpList.account, which must be non-null for code 0 errors and
 * for code 148. A SyncKeyDao is opened per message and closed in finally.
 */
package com.galmeren.eas.mobcon.ui.activity.tasks;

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
final class TaskExpListSyncHandler extends Handler
{
	final TaskExpList owner;
	TaskExpListSyncHandler(final TaskExpList task) { super(); owner = task; }
	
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
                    // Unlike the add/edit screen, a code 1 message neither sets a result nor
                    // finishes the list.
                    if (!EASSync.suppressAlerts)
                    {
                        final Toast mToast = Toast.makeText(this.owner.context,
                                msg.getData().getString("Msg"), Toast.LENGTH_SHORT);
                        mToast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                        mToast.show();
                    }
                    break;
                case 0: // show result
                    this.owner.finishActivity(4);
                    // The wake lock is released before errMsg is read, so it is let go whichever
                    // error arrives.
                    this.owner.wakeLock.release();
                    // A missing errMsg makes equals throw; the catch below logs it and the rest of
                    // this branch is skipped.
                    if (msg.getData().getString("errMsg").equals(
                            "Device Provisioning required")
                            || msg.getData().getString("errMsg").equals(
                                    "Synchronization not enabled"))
                    {
                        // syncDone is set only when no device wipe has been reported.
                        if (!PolicyManager.deviceWiped)
                        {
                            this.owner.syncDone = true;
                        }
                        if (msg.getData().getString("errMsg").equals(
                                "Device Provisioning required"))
                        {
                            // Only the provisioning case clears the static account's policy key;
                            // the not-enabled case keeps it.
                            TaskExpList.account.setPolicyKey("");
                        }
                        this.owner.onSyncComplete();
                    }
                    else
                    {
                        // For any other error, ping is re-enabled and the HashUtil.cache entry is
                        // set to false, both keyed by the current account's email.
                        PingManager.accountPingEnabled.put(TaskExpList.account
                                .getEmail(), true);
                        HashUtil.cache.put(TaskExpList.account
                                .getEmail(), false);
                        // The datawipe text is only shown. Other error texts are stored in the
                        // ERROR column of this account's Tasks sync-key row before the alert.
                        if (!msg.getData().getString("errMsg")
                                .equals("Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization."))
                        {
                            final String[] cols = { "ERROR" };
                            final String[] data = {
                                    msg.getData().getString("errMsg") };
                            syncKeyDao.updateSyncKey(
                                    "Tasks", cols, data, TaskExpList.account.getEmail());
                        }
                        this.owner.showAlert(msg.getData()
                                .getString("errMsg"), "ERROR");
                    }
                    break;
                case 148:
                    {
                        final Message mMessage = new Message();
                        final Bundle data = new Bundle();
                        // The ping flag is keyed by defaultKey, but the cache entry below uses
                        // TaskExpList.account's email, so both must be set when code 148 arrives.
                        PingManager.accountPingEnabled.put(HashUtil.defaultKey,
                                true);
                        HashUtil.cache.put(TaskExpList.account
                                .getEmail(), false);
                        Intent startPingService = new Intent(this.owner.context,
                                PingService.class);
                        startPingService.setAction("START_SYNC");
                        startPingService.putExtra("EMAIL",
                                HashUtil.defaultKey);
                        this.owner.context.startService(startPingService);
                        this.owner.finishActivity(4);
                        // If releasing throws, the catch logs it and the success message below is
                        // not sent.
                        this.owner.wakeLock.release();
                        data.putString("Msg",
                                "Tasks Synchronization completed successfully");
                        mMessage.setData(data);
                        mMessage.what = 1;
                        // Success is reported as a code 1 message holding only the Msg text.
                        this.owner.resultHandler.sendMessage(mMessage);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any exception in the switch is printed and the message is dropped.
            e.printStackTrace();
        } finally {
            syncKeyDao.close();
        }
	}
}
