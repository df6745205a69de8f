package com.galmeren.eas.sync2;

import android.os.Bundle;
import android.os.Message;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The command queue: one worker thread per account runs that account's requests in order through
 * SyncHelper.run and replies on each request's handler.
 */
public final class SyncDispatcher {
	private static final HashMap<String, SyncDispatcher> dispatchers = new HashMap<String, SyncDispatcher>();

	private final LinkedBlockingQueue<SyncRequest> pending = new LinkedBlockingQueue<SyncRequest>();

	/** Sync state left by the last request that succeeded. */
	public Object state;

	private SyncDispatcher(final String email) {
		Thread worker = new Thread(this::work, "SyncDispatcher " + email);
		worker.setDaemon(true);
		worker.start();
	}

	/** The dispatcher of the account, started on first use. */
	public static synchronized SyncDispatcher forAccount(final String email) {
		SyncDispatcher dispatcher = dispatchers.get(email);
		if (dispatcher == null) {
			dispatcher = new SyncDispatcher(email);
			dispatchers.put(email, dispatcher);
		}
		return dispatcher;
	}

	/** Queues the request behind the account's earlier ones. */
	public void dispatch(final SyncRequest request) {
		pending.add(request);
	}

	public void submit(final SyncRequest request) {
		dispatch(request);
	}

	/** Drops the account's requests that have not started. */
	public static synchronized void cancelDispatch(final String email) {
		SyncDispatcher dispatcher = dispatchers.get(email);
		if (dispatcher != null) {
			dispatcher.pending.clear();
		}
	}

	private void work() {
		while (true) {
			SyncRequest request;
			try {
				request = pending.take();
			} catch (InterruptedException e) {
				return;
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("EMAIL", request.account.getEmail());
			try {
				SyncHelper.run(request);
				state = request.syncState;
				message.what = request.command;
			} catch (Exception e) {
				bundle.putString("errMsg", e.getMessage() != null ? e.getMessage() : e.toString());
				message.what = errorCode(request.command);
			}
			message.setData(bundle);
			if (request.handler != null) {
				request.handler.sendMessage(message);
			}
		}
	}

	/**
	 * The error reply the handlers expect: the collection syncs 151/154/156/158 answer
	 * 153/155/157/159 (MessageHandler, PingHandler); every other request answers 0.
	 */
	private static int errorCode(final int command) {
		switch (command) {
		case 151:
			return 153;
		case 154:
		case 156:
		case 158:
			return command + 1;
		default:
			return 0;
		}
	}
}
