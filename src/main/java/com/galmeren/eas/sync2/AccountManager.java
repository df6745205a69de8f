package com.galmeren.eas.sync2;

/**
 * Holds the collection state last loaded by SyncKeyDao.loadCollectionState: the collection id and
 * its sync key ("0" or null before the first sync).
 */
public final class AccountManager {
	private static final AccountManager instance = new AccountManager();

	private String collectionId;
	private String collectionSyncKey;

	public static AccountManager getInstance() {
		return instance;
	}

	public String getCollectionId() {
		return collectionId;
	}

	public void setCollectionId(final String collectionId) {
		this.collectionId = collectionId;
	}

	public String getCollectionSyncKey() {
		return collectionSyncKey;
	}

	public void setCollectionSyncKey(final String collectionSyncKey) {
		this.collectionSyncKey = collectionSyncKey;
	}

	/** Sync status of the loaded collection: its sync key, "0" while never synchronized. */
	public String getStatus() {
		return collectionSyncKey;
	}
}
