package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.Window;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.storage.PingManager;
import com.galmeren.eas.sync2.SyncDispatcher;
import com.galmeren.eas.sync2.SyncRequest;

/**
 * Last step of an account setup: runs the first sync of the Inbox (request 145) behind the
 * progress screen (request 9). AccountSaveSuccessHandler answers with RESULT_OK, with
 * PROCESS_ERROR and ERROR_MSG when the sync failed.
 */
public class AccountSaveSuccess extends Activity {
	static Context context;
	static boolean saveDone = false;
	static boolean saveSucceeded = false;
	static boolean finished = false;
	/** Set once an account got this far: a cancel that reaches the accounts list closes it too. */
	static boolean finishRequested = false;
	Account account;
	boolean provisioned = false;
	boolean syncFailed = false;
	String lastError;
	PowerManager.WakeLock wakeLock;
	Handler handler = new AccountSaveSuccessHandler(this);
	private final Handler progressHandler = new AccountSaveProgressHandler(this);
	private final BroadcastReceiver finishReceiver = new AccountSaveSuccessReceiver(this);

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		finishRequested = true;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.accountsavesuccess);
		findViewById(R.id.btnSaveSuccessClose).setOnClickListener(new SuccessCloseListener(this));
		final Intent progress = new Intent(this, ProgressView.class);
		progress.putExtra("PROGRESSBAR_LABEL", getString(R.string.alert_synchronizing));
		startActivityForResult(progress, 9);
		new AccountSaveSuccessThread(this).start();
	}

	/**
	 * Loads the current account and marks it as syncing, with ping off, until the first sync
	 * ends. Without a stored account nothing is loaded and completeSave reports the failure.
	 */
	final void prepareSave() {
		final AccountDatabase db = new AccountDatabase(context);
		Cursor cursor = null;
		try {
			cursor = db.getAccounts("DB_EAS_ACCOUNT" + HashUtil.currentKeyHash());
			cursor.moveToFirst();
			final Account loaded = new Account();
			loaded.setServerName(cursor.getString(cursor.getColumnIndexOrThrow("SERVER_NAME")));
			loaded.setSsl(cursor.getInt(cursor.getColumnIndexOrThrow("SSL")));
			loaded.setIgnoreSsl(cursor.getInt(cursor.getColumnIndexOrThrow("IGNORE_SSL")));
			loaded.setUsername(cursor.getString(cursor.getColumnIndexOrThrow("USERNAME")));
			loaded.setPassword(cursor.getString(cursor.getColumnIndexOrThrow("PASSWORD")));
			loaded.setDomain(cursor.getString(cursor.getColumnIndexOrThrow("DOMAIN")));
			loaded.setEmail(cursor.getString(cursor.getColumnIndexOrThrow("EMAIL")));
			loaded.setServerType(cursor.getString(cursor.getColumnIndexOrThrow("SERVER_TYPE")));
			loaded.setPolicy(cursor.getString(cursor.getColumnIndexOrThrow("POLICY")));
			loaded.setAccountType(cursor.getShort(cursor.getColumnIndexOrThrow("ACCOUNT_TYPE")));
			account = loaded;
			PingManager.accountPingEnabled.put(HashUtil.defaultKey, false);
			HashUtil.cache.put(HashUtil.defaultKey, true);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
	}

	/**
	 * Queues the first sync under a partial wake lock; the handler releases it. A failure to
	 * queue is reported as message 1 with syncFailed set.
	 */
	final void completeSave() {
		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		wakeLock.acquire();
		try {
			final SyncRequest request = new SyncRequest();
			request.account = account;
			request.handler = handler;
			request.progressHandler = progressHandler;
			request.context = context;
			request.appContext = context;
			request.application = getApplication();
			request.command = 145;
			request.folderName = "Inbox";
			SyncDispatcher.forAccount(account.getEmail()).dispatch(request);
		} catch (Exception e) {
			wakeLock.release();
			syncFailed = true;
			lastError = e.getMessage();
			handler.sendEmptyMessage(1);
		}
	}

	/** The first sync is over: the account is no longer marked as syncing. */
	final void clearSaveState() {
		HashUtil.cache.put(HashUtil.defaultKey, false);
	}

	/**
	 * The account counts as saved although the server asks for provisioning first: the screen
	 * ends as after the first sync, and the background sync provisions again.
	 */
	final void notifySaveSuccess() {
		handler.sendEmptyMessage(145);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(finishReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			unregisterReceiver(finishReceiver);
		} catch (Exception e) {
		}
	}
}
