package com.galmeren.eas.sync2;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.schedule.CalendarEvent;
import com.galmeren.eas.sync.MailItem;

/**
 * One request queued on an account's SyncDispatcher: the request code and what its work needs.
 */
public final class SyncRequest {
	public Account account;
	public Context context;
	public Context appContext;
	public Application application;
	/** Gets the reply: what = command on success, the error code with "errMsg" on failure. */
	public Handler handler;
	/** Gets the progress messages of the work. */
	public Handler progressHandler;
	/** Request code (100/101/144 provision, 151 mail, 154 contacts, 156 calendar, 158 tasks, ...). */
	public int command;
	public String folderName;
	public String folderId;
	public String syncKey;
	public String searchText;
	public Object payload;
	public CalendarEvent event;
	public int action;
	public String serverId;
	public MailItem syncItem;
	public int mode;
	public String itemId;
	/** Sync state given to the work; the work may replace it. */
	public Object syncState;
	public Object syncOptions;
}
