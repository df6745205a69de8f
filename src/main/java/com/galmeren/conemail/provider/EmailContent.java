package com.galmeren.conemail.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * The stored content of the mail client (kept by {@link EmailProvider}).
 */
public final class EmailContent {

	public static final String AUTHORITY = "com.galmeren.conemail.provider";

	private EmailContent() {
	}

	/**
	 * A POP3/IMAP account: its servers as URIs (scheme://user:password@host:port), names and
	 * options. The URIs are stored encrypted (they hold the password).
	 */
	public static final class Account implements Serializable {

		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/account");
		/** Flag bits 2-3: the delete policy. */
		public static final int FLAGS_DELETE_POLICY_MASK = 0x0c;
		/** Flag: the account waits for its security settings. */
		public static final int FLAGS_SECURITY_HOLD = 0x20;

		public long id = -1;
		public int flags;
		public boolean isDefault;
		/** Minutes between mail checks, -1 never. */
		public int syncInterval = -1;
		public int syncLookback;
		public String ringtoneUri;
		/** The incoming server takes SSL (known while probing servers; not stored). */
		public boolean useSsl;
		private String displayName;
		private String emailAddress;
		private String senderName;
		private String signature;
		private String storeUri;
		private String senderUri;

		/** The stored account of the id, or null. */
		public static Account findById(Context context, long id) {
			List<Account> found = query(context, ContentUris.withAppendedId(CONTENT_URI, id));
			return found.isEmpty() ? null : found.get(0);
		}

		/** All stored accounts. */
		public static List<Account> findAll(Context context) {
			return query(context, CONTENT_URI);
		}

		private static List<Account> query(Context context, Uri uri) {
			List<Account> accounts = new ArrayList<Account>();
			Cursor c = context.getContentResolver().query(uri, null, null, null, null);
			try {
				while (c.moveToNext()) {
					Account a = new Account();
					a.id = c.getLong(c.getColumnIndex("_id"));
					a.displayName = c.getString(c.getColumnIndex("displayName"));
					a.emailAddress = c.getString(c.getColumnIndex("emailAddress"));
					a.senderName = c.getString(c.getColumnIndex("senderName"));
					a.signature = c.getString(c.getColumnIndex("signature"));
					a.storeUri = unseal(c.getString(c.getColumnIndex("storeUri")));
					a.senderUri = unseal(c.getString(c.getColumnIndex("senderUri")));
					a.flags = c.getInt(c.getColumnIndex("flags"));
					a.isDefault = c.getInt(c.getColumnIndex("isDefault")) != 0;
					a.syncInterval = c.getInt(c.getColumnIndex("syncInterval"));
					a.syncLookback = c.getInt(c.getColumnIndex("syncLookback"));
					a.ringtoneUri = c.getString(c.getColumnIndex("ringtoneUri"));
					accounts.add(a);
				}
			} finally {
				c.close();
			}
			return accounts;
		}

		public boolean isSaved() {
			return id > 0;
		}

		/** Inserts the account, or writes all its fields when it is stored already. */
		public void save(Context context) {
			ContentValues cv = new ContentValues();
			cv.put("displayName", displayName);
			cv.put("emailAddress", emailAddress);
			cv.put("senderName", senderName);
			cv.put("signature", signature);
			cv.put("storeUri", seal(storeUri));
			cv.put("senderUri", seal(senderUri));
			cv.put("flags", flags);
			cv.put("isDefault", isDefault);
			cv.put("syncInterval", syncInterval);
			cv.put("syncLookback", syncLookback);
			cv.put("ringtoneUri", ringtoneUri);
			if (isSaved())
				update(context, cv);
			else
				id = ContentUris.parseId(context.getContentResolver().insert(CONTENT_URI, cv));
		}

		/** Writes the given columns of the stored account. */
		public void update(Context context, ContentValues cv) {
			context.getContentResolver().update(ContentUris.withAppendedId(CONTENT_URI, id), cv, null, null);
		}

		private static String seal(String uri) {
			return uri == null ? null : new com.galmeren.conemail.provider.Account().encode(uri);
		}

		private static String unseal(String stored) {
			return stored == null ? null : new com.galmeren.conemail.provider.Account().findByPassword(stored);
		}

		public String getDisplayName() {
			return displayName;
		}

		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}

		public String getEmailAddress() {
			return emailAddress;
		}

		public void setEmailAddress(String emailAddress) {
			this.emailAddress = emailAddress;
		}

		public String getSenderName() {
			return senderName;
		}

		public void setSenderName(String senderName) {
			this.senderName = senderName;
		}

		public String getSignature() {
			return signature;
		}

		public void setSignature(String signature) {
			this.signature = signature;
		}

		/** The login of the incoming server (user part of the store URI), or null. */
		public String getUsername() {
			try {
				String info = storeUri == null ? null : new URI(storeUri).getUserInfo();
				return info == null ? null : info.substring(0, info.indexOf(':') < 0 ? info.length() : info.indexOf(':'));
			} catch (URISyntaxException e) {
				return null;
			}
		}

		public String getStoreUri(Context context) {
			return storeUri;
		}

		public void setStoreUri(Context context, String uri) {
			storeUri = uri;
		}

		public String getSenderUri(Context context) {
			return senderUri;
		}

		public void setSenderUri(Context context, String uri) {
			senderUri = uri;
		}

		public void setFlags(int flags) {
			this.flags = flags;
		}

		/** What removing a mail locally does on the server (stored in flag bits 2-3). */
		public void setDeletePolicy(int policy) {
			flags = (flags & ~FLAGS_DELETE_POLICY_MASK) | ((policy << 2) & FLAGS_DELETE_POLICY_MASK);
		}

		public void setSyncInterval(int minutes) {
			syncInterval = minutes;
		}

		public void setDefault(boolean isDefault) {
			this.isDefault = isDefault;
		}
	}
}
