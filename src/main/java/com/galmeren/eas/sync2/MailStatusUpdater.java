/*
 * Points a collection's DB_EAS_SYNCKEY row at a new sync key through a short-lived SyncKeyDao;
 * updateStatus and updateFolder write the same column.
 */
package com.galmeren.eas.sync2;

import android.content.Context;

import com.galmeren.eas.db.SyncKeyDao;

/**
 * Writes a collection's sync key (COLLECTION_KEY of its DB_EAS_SYNCKEY row); "0" marks it for a
 * fresh sync.
 */
public final class MailStatusUpdater {
	private static final MailStatusUpdater instance = new MailStatusUpdater();

	public static MailStatusUpdater getInstance() {
		return instance;
	}

	public void updateFolder(final Context context, final String collectionName, final String syncKey,
			final String email) {
		SyncKeyDao dao = new SyncKeyDao(context);
		try {
			dao.updateSyncKey(collectionName, new String[] {"COLLECTION_KEY"}, new String[] {syncKey}, email);
		} finally {
			dao.close();
		}
	}

	public void updateStatus(final Context context, final String collectionName, final String syncKey,
			final String email) {
		updateFolder(context, collectionName, syncKey, email);
	}
}
