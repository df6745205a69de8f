/*
 * Reacts on the UI thread to codes posted during account setup: an error report (0), going on to
 * the PIN step (1), progress text (2), a saved password change (3), and codes 100, 101 and 144,
 * which can lead back to code 1 on this same handler. Each message opens its own AccountDatabase,
 * which the finally block closes, and first releases any wake lock that AccountSettings holds.
 * Code 1 reads the stored account row and starts PinPrompt for request 25, and several paths close
 * the activity started for request 33. Exceptions from any case end in an alert instead of
 * propagating.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.Toast;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.account.AccountManager;

final class AccountSettingsHandler extends Handler
{

	AccountSettingsHandler(AccountSettings accountsettings)
	{
		super();
		accountSettings = accountsettings;
	}

	@Override
    public final void handleMessage(Message message)
    {
        AccountDatabase accountdatabase = new AccountDatabase(accountSettings.context);
        String s = (new StringBuilder("Account Settings Handler: ")).append(message.what).toString();
        AccountSettings.logDebug();
        // The lock is nulled after release, so it is released at most once, whichever code arrives
        // first.
        if(accountSettings.wakeLock != null)
        {
            accountSettings.wakeLock.release();
            accountSettings.wakeLock = null;
        }
        try {
	        switch(message.what)
	        {
	        case 0: // '\0'
	            ((EditText)accountSettings.findViewById(R.id.txtAccSetServer)).requestFocus();
	            // Certificate errors are matched by their message text and shown as the
	            // unsupported-SSL confirmation instead of the raw error.
	            if(message.getData() != null && message.getData().getString("errMsg").equalsIgnoreCase("Not trusted server certificate") || message.getData().getString("errMsg").contains("Trust anchor for certification path not found") || message.getData().getString("errMsg").contains("No peer"))
	            {
	            	accountSettings.finishActivity(33);
	                accountSettings.showConfirm(accountSettings.getString(R.string.unsupported_ssl));
	            } else
	            if(message.getData() != null && message.getData().getString("errMsg").contains("601"))
	            {
	                AccountSettings.showRetryDialog(accountSettings);
	            } else
	            {
	                accountSettings.finishActivity(33);
	                // In every remaining case the email's cache flag is set false and the raw
	                // error is shown, and for actions 6 and 31 the account is also deleted.
	                HashUtil.cache.put(accountSettings.account.getEmail(), Boolean.valueOf(false));
	                accountSettings.showAlert(message.getData().getString("errMsg"));
	                if(accountSettings.action == 6 || accountSettings.action == 31)
	                {
	                    AccountManager.getInstance().deleteAccount(accountSettings.context, accountSettings.account.getEmail());
	                    accountSettings.onAccountDeleted();
	                }
	            }
	            break;
	
	        case 1: // '\001'
	            // After a wipe, the alert replaces the PIN step and no database read happens.
	            if(PolicyManager.deviceWiped)
	            {
	            	accountSettings.showAlert("Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
	                break;
	            }
	            // The table name is "DB_EAS_ACCOUNT" plus the current key hash. The cursor closes
	            // even when the row or a column is missing, and the resulting exception reaches
	            // the outer catch.
	            Cursor cursor = accountdatabase.getAccounts((new StringBuilder("DB_EAS_ACCOUNT")).append(HashUtil.currentKeyHash()).toString());
	            int i;
	            int j;
	            try {
	                cursor.moveToFirst();
	                i = cursor.getInt(cursor.getColumnIndexOrThrow("DEV_PASS_ENABLED"));
	                j = cursor.getInt(cursor.getColumnIndexOrThrow("PASS_COMPLEXCITY"));
	            } finally {
	                cursor.close();
	            }
	            AccountSettings.logDebug();
	            AccountSettings.logDebug();
	            // PinPrompt gets the sync settings built from this activity and reports back under
	            // request code 25, and activity 33 is closed after PinPrompt starts.
	            Intent intent = new Intent(accountSettings.context, PinPrompt.class);
	            intent.putExtras(AccountSettings.buildSyncSettings(accountSettings));
	            accountSettings.startActivityForResult(intent, 25);
	            accountSettings.finishActivity(33);
	            break;
	
	        case 2: // '\002'
	            ProgressView.showProgressText(accountSettings.getString(R.string.fetching_server_policy_info));
	            break;
	
	        case 3: // '\003'
	            if(PolicyManager.deviceWiped)
	            {
	            	accountSettings.finishActivity(33);
	            	accountSettings.showAlert("Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
	                break;
	            }
	            // Only the PASSWORD column is named, so only values[0] is used and it carries the
	            // account's current password.
	            String[] values = new String[2];
	            values[0] = accountSettings.account.getPassword();
	            accountdatabase.updateRows((new StringBuilder("DB_EAS_ACCOUNT")).append(HashUtil.currentKeyHash()).toString(), new String[] {
	                "PASSWORD"
	            }, values);
	            // A long toast (duration 1) confirms the update before the activity finishes.
	            Toast toast = Toast.makeText(accountSettings.getBaseContext(), R.string.pass_updated_msg, 1);
	            toast.setGravity(1, 0, 0);
	            toast.show();
	            accountSettings.finish();
	            break;
	
	        case 100: // 'd'
	        	AccountSettings.logDebug();
	            // With alerts suppressed, actions 6 and 31 delete the account and activity 33
	            // closes. Otherwise the email's flag is cleared and code 1 is posted to this
	            // handler to continue.
	            if(EASSync.suppressAlerts)
	            {
	                if(accountSettings.action == 6 || accountSettings.action == 31)
	                {
	                    AccountManager.getInstance().deleteAccount(accountSettings.context, accountSettings.account.getEmail());
	                    accountSettings.onAccountDeleted();
	                }
	                accountSettings.finishActivity(33);
	            } else
	            if(!EASSync.suppressAlerts)
	            {
	                HashUtil.cache.put(accountSettings.account.getEmail(), Boolean.valueOf(false));
	                sendEmptyMessage(1);
	            }
	            break;
	
	        case 101: // 'e'
	            // Has the same effect as the unsuppressed path of code 100: clear the flag, then
	            // continue as code 1.
	            HashUtil.cache.put(accountSettings.account.getEmail(), Boolean.valueOf(false));
	            // Posts code 1 through accountSettings.accountHandler, which is this handler.
	            accountSettings.accountHandler.sendEmptyMessage(1);
	            break;
	
	        // Sets minimum password length 4 and complexity 1 and saves between beginWork and endWork, then
	        // continues as code 1.
	        case 144: // '\220'
	            AppState.beginWork();
	            accountSettings.account.setMinPassLength(4);
	            accountSettings.account.setPasswordComplexity(1);
	            PolicyManager.saveAccount(accountSettings.account, accountSettings.context);
	            HashUtil.cache.put(accountSettings.account.getEmail(), Boolean.valueOf(false));
	            accountSettings.accountHandler.sendEmptyMessage(1);
	            AppState.endWork();
	            break;
	
	        default:
	            // Handler's own handleMessage does nothing, so unknown codes are ignored apart
	            // from the wake lock release above.
	            super.handleMessage(message);
	            break;
	        }

        } catch (Exception e) {
            // Exceptions from every case are printed and reported with an alert.
            e.printStackTrace();
            accountSettings.finishActivity(33);
            accountSettings.showAlert(e.toString());
        } finally {
            // Runs on every path, including the early breaks after a device wipe.
            accountdatabase.close();
        }

    }

    final AccountSettings accountSettings;
}
