package com.galmeren.conemail.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Keeps the accounts of the mail client (table Account of EmailProvider.db) behind
 * {@link EmailContent.Account#CONTENT_URI}; a URI ending in an id names that account alone.
 */
public class EmailProvider extends ContentProvider {

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "EmailProvider.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE Account (_id INTEGER PRIMARY KEY AUTOINCREMENT, displayName TEXT, "
						+ "emailAddress TEXT, senderName TEXT, signature TEXT, storeUri TEXT, senderUri TEXT, "
						+ "flags INTEGER, isDefault INTEGER, syncInterval INTEGER, syncLookback INTEGER, ringtoneUri TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/** The selection of the URI: its id when it ends in one, else the given one. */
	private static String where(Uri uri, String selection) {
		return uri.getPathSegments().size() > 1 ? "_id=?" : selection;
	}

	private static String[] whereArgs(Uri uri, String[] selectionArgs) {
		return uri.getPathSegments().size() > 1 ? new String[] {String.valueOf(ContentUris.parseId(uri))} : selectionArgs;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return helper.getReadableDatabase().query("Account", projection, where(uri, selection),
				whereArgs(uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(EmailContent.Account.CONTENT_URI,
				helper.getWritableDatabase().insert("Account", null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().update("Account", values, where(uri, selection), whereArgs(uri, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().delete("Account", where(uri, selection), whereArgs(uri, selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
