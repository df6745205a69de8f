/*
 * Runs UI work for the email list activity, keyed by message.what. Codes 0 and 101 refresh the
 * folder adapter, 1 and 100 report the outcome of a sync, several codes put progress text into the
 * main_text view, and 106 restarts sync through PingService. Outcome handling reads syncFailed and
 * statusMessage on EmailExpList, which SyncRestartHandler fills in before it sends code 100. Every
 * exception is printed rather than propagated, and the database handle opened for code 100 is
 * closed in the finally block.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.db.SyncKeyDao;
import com.galmeren.eas.mobcon.service.PingService;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.storage.PingManager;
import com.galmeren.eas.sync.MailSyncParser;

final class SyncMessageHandler extends Handler
{
    /**
     * Created without a looper argument, so it dispatches on the thread that constructs it.
     */
    SyncMessageHandler(EmailExpList expList) {
        this.expList = expList;
    }
    
    @Override
    public final void handleMessage(final Message message) {
        // Declared outside the try so the finally block can close it; only code 100 ever opens it.
        SyncKeyDao syncKeyDao = null;
        try {
            switch (message.what) {
                case 0:
                    try {
                        if (EmailExpList.expandedGroup == 0) {
                            // Ping is paused while group 0 is the expanded one.
                            PingManager.pingPaused = true;
                        }
                        if (EmailExpList.folderAdapter != null) {
                            EmailExpList.folderAdapter.notifyDataSetChanged();
                        }
                        // The expanded group's flat position is the fallback scroll target. A
                        // nextPosition other than -1 takes precedence: it is selected and focused,
                        // then reset.
                        final int flatListPosition = this.expList.expandableList.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(EmailExpList.expandedGroup));
                        if (this.expList.nextPosition != -1L) {
                            this.expList.expandableList.setSelection((int)this.expList.nextPosition);
                            this.expList.expandableList.requestFocus();
                            EmailExpList.resetNextPosition(this.expList);
                        }
                        else {
                            this.expList.expandableList.setSelectionFromTop(flatListPosition, 0);
                        }
                    }
                    catch (IllegalStateException e) {
                        // An IllegalStateException from the list calls above is only logged, which
                        // skips the remaining selection steps.
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    if (this.expList.syncFailed) {
                        // The two setup statuses are not shown as errors. They mark the activity
                        // for setup unless the device was wiped, provisioning also blanks the
                        // account policy, and mail is refreshed.
                        if (!this.expList.statusMessage.equals("Device Provisioning required") && !this.expList.statusMessage.equals("Synchronization not enabled")) {
                            this.expList.showError(R.string.error_label, this.expList.statusMessage);
                        }
                        else {
                            if (!PolicyManager.deviceWiped) {
                                this.expList.needsSetup = true;
                            }
                            if (this.expList.statusMessage.equals("Device Provisioning required")) {
                                EmailExpList.account.setPolicy("");
                            }
                            this.expList.refreshMail();
                        }
                    }
                    else {
                        // A successful sync calls markRefreshRequested, reloads the current group
                        // and shows a completion toast.
                        EmailExpList.markRefreshRequested(expList);
                        this.expList.reloadGroup();
                        final Toast makeText = Toast.makeText((Context)this.expList.getBaseContext(), (CharSequence)"Email Synchronization completed successfully", 1);
                        makeText.setGravity(1, 0, 0);
                        makeText.show();
                    }
                    break;
                case 6: {
                    // Each progress code looks up main_text afresh and does nothing if no such
                    // view is in the current layout.
                    final TextView textView = (TextView) this.expList.findViewById(R.id.main_text);
                    if (textView != null) {
                        // The parser's static progress counter is appended to the label, e.g. the
                        // syncing text followed by 42.
                        textView.setText(this.expList.getString(R.string.syncing_emails) + MailSyncParser.progressCount);
                    }
                    break;
                }
                case 7: {
                    final TextView textView = (TextView) this.expList.findViewById(R.id.main_text);
                    if (textView != null) {
                        textView.setText(R.string.retrieving_emails);
                    }
                    break;
                }
                case 11: {
                    final TextView textView = (TextView) this.expList.findViewById(R.id.main_text);
                    if (textView != null) {
                        textView.setText(R.string.retrieving_email_info);
                    }
                    break;
                }
                case 12: {
                    final TextView textView = (TextView) this.expList.findViewById(R.id.main_text);
                    if (textView != null) {
                        textView.setText(R.string.retrieving_emails);
                    }
                    break;
                }
                case 14: {
                    final TextView textView = (TextView) this.expList.findViewById(R.id.main_text);
                    if (textView != null) {
                        textView.setText(R.string.requesting_folder_updates);
                    }
                    break;
                }
                case 100:
                    if (this.expList.syncFailed) {
                        // The failure flag is cleared first, so a repeated 100 with no new failure
                        // takes the success branch.
                        this.expList.syncFailed = false;
                        if (!this.expList.statusMessage.equals("Device Provisioning required") && !this.expList.statusMessage.equals("Synchronization not enabled")) {
                            // Re-enables ping for the default account, resets its cache entry and
                            // marks sync as running before the error is shown.
                            PingManager.accountPingEnabled.put(HashUtil.defaultKey, Boolean.TRUE);
                            HashUtil.cache.put(HashUtil.defaultKey, Boolean.FALSE);
                            this.expList.syncRunning = true;
                            // store the error on the Inbox folder; failures here are ignored
                            try {
                                // Except for that one wipe notice, errMsg is saved in the ERROR
                                // column of the Inbox sync-key row for the account. A missing
                                // errMsg throws, and the save is skipped.
                                if (!message.getData().getString("errMsg").equals("Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.")) {
                                    final String[] columns = new String[1];
                                    final String[] values = new String[1];
                                    columns[0] = "ERROR";
                                    values[0] = message.getData().getString("errMsg");
                                    syncKeyDao = new SyncKeyDao(this.expList.context);
                                    syncKeyDao.updateSyncKey("Inbox", columns, values, EmailExpList.account.getEmail());
                                }
                            }
                            catch (Exception e) {
                            }
                            // The dialog shows statusMessage, not the errMsg just stored.
                            this.expList.showError(R.string.error_label, this.expList.statusMessage);
                        }
                        else {
                            // Same setup handling as code 1.
                            if (!PolicyManager.deviceWiped) {
                                this.expList.needsSetup = true;
                            }
                            if (this.expList.statusMessage.equals("Device Provisioning required")) {
                                EmailExpList.account.setPolicy("");
                            }
                            this.expList.refreshMail();
                        }
                    }
                    else {
                        if (PolicyManager.deviceWiped) {
                            // Without a failure, a wiped device gets an error dialog whose OK
                            // button finishes the activity through SyncErrorFinishListener;
                            // otherwise the completion toast appears.
                            new AlertDialog.Builder((Context)this.expList.context).setTitle(R.string.error_label).setMessage(this.expList.statusMessage).setPositiveButton(android.R.string.ok, new SyncErrorFinishListener(this)).create().show();
                        }
                        else {
                            final Toast makeText2 = Toast.makeText((Context)this.expList.getBaseContext(), (CharSequence)"Email Synchronization completed successfully", 1);
                            makeText2.setGravity(1, 0, 0);
                            makeText2.show();
                        }
                    }
                    break;
                case 101:
                    if (EmailExpList.folderAdapter != null) {
                        EmailExpList.folderAdapter.notifyDataSetChanged();
                    }
                    break;
                case 106: {
                    // Same restart steps as SyncRestartHandler's code 106: release the wake lock,
                    // clear failure and loaded state, re-enable ping, and start PingService with
                    // START_SYNC for the default key.
                    this.expList.releaseWakeLock();
                    this.expList.syncFailed = false;
                    EmailExpList.loaded = false;
                    PingManager.accountPingEnabled.put(HashUtil.defaultKey, Boolean.TRUE);
                    HashUtil.cache.put(HashUtil.defaultKey, Boolean.FALSE);
                    final Intent intent = new Intent((Context)this.expList.context, (Class)PingService.class);
                    intent.setAction("START_SYNC");
                    intent.putExtra("EMAIL", HashUtil.defaultKey);
                    this.expList.context.startService(intent);
                    // Code 1 is then queued to this handler; with syncFailed now false, it reloads
                    // the group and shows the completion toast.
                    this.expList.syncMessageHandler.sendEmptyMessage(1);
                    break;
                }
                default:
                    break;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            // Closes the DAO whether the sync-key update succeeded, threw or was skipped.
            if (syncKeyDao != null) {
                syncKeyDao.close();
            }
        }
    }
    
    final EmailExpList expList;
}
