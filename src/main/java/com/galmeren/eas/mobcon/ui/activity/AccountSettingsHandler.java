/*
 * Turns setup message codes into actions on UserSelection. Each message first releases any wake
 * lock and opens an AccountDatabase, which the finally block closes. Codes 6, 10 and 11 come from
 * AccountLookupTask and 7 from PasswordConfirmListener. Codes 100, 101 and 144 mark the account's
 * HashUtil.cache entry false and pass on code 1. A failure in any case finishes the activity
 * started with request code 33.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.sorting.HashUtil;

/**
 * Handles Events Originating During Account Setup
 * 
 */
final class AccountSettingsHandler extends Handler {
    final UserSelection activity;

    AccountSettingsHandler(final UserSelection activity) {
        this.activity = activity;
    }

    /**
     * Processes Messages Related to Account Setup
     * 
     * @param event
     *            Message to be Processed
     */
    @Override
    public final void handleMessage(final Message event) {
        Context context = UserSelection.appContext;
        AccountDatabase accountDb = new AccountDatabase(context);
        // Runs for every message, including unknown codes that are passed to the base class.
        if (activity.wakeLock != null)
        {
            activity.wakeLock.release();
            activity.wakeLock = null;
        }
        try {
            switch (event.what) {
                // With no data bundle, the account is deleted on a background thread and the
                // MDMUSER preferences are cleared here. Nothing orders these two steps against
                // each other.
                case 0: {
                    /* Account Setup Failed */
                    if (event.peekData() == null) {
                        new AccountCleanupThread(this)
                        .start();
                        SharedPreferences sessionStore =
                            UserSelection.appContext.getSharedPreferences("MDMUSER", 0);
                        SharedPreferences.Editor sessionPrefsEditor = sessionStore.edit();
                        sessionPrefsEditor.clear();
                        sessionPrefsEditor.commit();
                    } else {
                        String errorMessage =
                            event.getData().getString("errMsg");
                        // Certificate-related errors only show the unsupported_ssl alert and close
                        // request 33. They skip the account cleanup below.
                        if (errorMessage != null && (errorMessage.equalsIgnoreCase("Not trusted server certificate")
                            || errorMessage.contains("Trust anchor for certification path not found")
                            || errorMessage.contains("No peer")))
                        {
                            activity.showAlert(activity
                                    .getString(R.string.unsupported_ssl));
                            activity.finishActivity(33);
                            break;
                        }
                        else if (errorMessage != null && errorMessage.contains("601"))
                        {
                            // 601 error
                            activity.handleConfefDpOp();
                            break;
                        }
                        else if (errorMessage == null) {
                            // A missing text gets this default and still goes through the notice
                            // and cleanup below.
                            errorMessage = "Error, Please Retry.";
                        }

                        /* Notify User */
                        activity.informUser(errorMessage);

                        // The account is deleted on another thread, the MDMUSER preferences are
                        // cleared and the email's cache entry is set false.
                        new FailedAccountCleanupThread(this)
                        .start();
                        SharedPreferences sessionStore =
                            UserSelection.appContext.getSharedPreferences("MDMUSER", 0);
                        SharedPreferences.Editor sessionPrefsEditor = sessionStore.edit();
                        sessionPrefsEditor.clear();
                        sessionPrefsEditor.commit();
                        HashUtil.cache.put(activity.account2.getEmail(), false);
                    }
                    break;
                }

                case 1: {
                    /* Device is Under the Control of a Policy */
                    if (PolicyManager.deviceWiped)
                    {
                        activity.informUser("Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
                    }
                    else
                    {
                        // Reads the first row of the account table named by the hash of account2's
                        // email. An empty result or a missing column throws, and the outer catch
                        // finishes request 33. The cursor is closed in either case.
                        Cursor accountResult = accountDb.getAccounts("DB_EAS_ACCOUNT"
                                + HashUtil.hashOf(activity.account2.getEmail()));
                        int iPassEnabled;
                        int iComplexcity;
                        try {
                            accountResult.moveToFirst();
                            iPassEnabled = accountResult.getInt(accountResult
                                    .getColumnIndexOrThrow("DEV_PASS_ENABLED"));
                            iComplexcity = accountResult.getInt(accountResult
                                    .getColumnIndexOrThrow("PASS_COMPLEXCITY"));
                        } finally {
                            accountResult.close();
                        }
                        // Starts DeviceLock.Controller with the activity's sync bundle plus ACTION
                        // 141, for a result under request code 141, after closing request 33.
                        Intent launchIntent =
                            new Intent(UserSelection.appContext,
                                    DeviceLock.Controller.class);
                        Bundle launchParams = activity.buildSyncBundle();
                        launchParams.putInt("ACTION", 141);
                        launchIntent.putExtras(launchParams);
                        activity.finishActivity(33);
                        activity.startActivityForResult(launchIntent,
                                               141);
                    }
                    break;
                }

                // Only updates the progress text; nothing is finished.
                case 2:
                    ProgressView
                    .setMessage(activity
                            .getString(R.string.fetching_server_policy_info));
                    break;

                case 3: {
                    /* Device Remote Wiped */
                    if (PolicyManager.deviceWiped)
                    {
                        activity.finishActivity(33);
                        activity.informUser("Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
                        break;
                    }

                    /* Username/Password Confirmed */

                    String accountKey =
                        activity.account2.getPassword();
                    // Writes account2's password into the PASSWORD column of the current key's
                    // account table, then shows a centred toast and closes the activity.
                    accountDb.updateRows("DB_EAS_ACCOUNT"
                            + HashUtil.currentKeyHash(), new String[] { "PASSWORD" }, new String[] {
                    		accountKey, null });

                    Toast toast = Toast.makeText(activity.getBaseContext(),
                            R.string.pass_updated_msg, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();

                    /* The Deed is Done, Relieve Self */
                    activity.finish();

                    break;
                }

                case 6: {
                    String extra = "";
                    // A missing "msg" entry becomes an empty string, giving "<phone> getting error
                    // response ".
                    if (event.getData() != null) {
                        extra = event.getData().getString("msg");
                    }
                    if (extra == null) {
                        extra = "";
                    }

                    activity.informUser(activity.phoneNumber
                            + " getting error response " + extra);

                    activity.finishActivity(33);
                    break;
                }

                case 7:
                    activity.informUser("Enter account password!");
                    activity.finishActivity(33);
                    break;

                case 100: {
                    // When alerts are suppressed, request 33 is only closed and the cache is left
                    // unchanged.
                    if (EASSync.suppressAlerts) {
                        activity.finishActivity(33);
                        break;
                    }
                    HashUtil.cache.put(activity.account2.getEmail(), false);
                    if (!EASSync.suppressAlerts)
                        sendEmptyMessage(1);
                    break;
                }

                case 101:
                {
                    HashUtil.cache.put(activity.account2.getEmail(), false);
                    activity.syncHandler.sendEmptyMessage(1);
                }
                break;

                case 144: {
                    // Minimum password length 4 and complexity 1 are saved before message 1 is sent.
                    activity.account2.setMinPassLength(4);
                    activity.account2.setPasswordComplexity(1);
                    PolicyManager.saveAccount(activity.account2, UserSelection.appContext);
                    HashUtil.cache.put(activity.account2.getEmail(), false);
                    // Unlike code 100, nothing is finished when alerts are suppressed; the policy
                    // is still saved.
                    if (!EASSync.suppressAlerts)
                        activity.syncHandler.sendEmptyMessage(1);
                    break;
                }

                // Code 11 marks a duplicate account and code 10 a rejected account type; both
                // close request 33 before showing their dialog.
                case 11:
                    activity.finishActivity(33);
                    activity.showDialog(2);
                    break;
                case 10:
                    activity.finishActivity(33);
                    activity.showDialog(3);
                    break;

                default:

                    super.handleMessage(event);

            }
        } catch (final Exception ex) {
            // Any failure closes request 33 and is printed; the database is still closed in the
            // finally block.
            activity.finishActivity(33);
            ex.printStackTrace();
        } finally {
            accountDb.close();
        }

    }

}
