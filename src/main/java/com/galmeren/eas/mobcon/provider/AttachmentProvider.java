package com.galmeren.eas.mobcon.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.galmeren.eas.mobcon.ui.activity.EASSync;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stored mail attachments. Each row (ID, MAILID, CONTENT_URI, ATT_SIZE, ATT_NAME, MIME_TYPE) of
 * the database Attachment.db names one file: the directory "Attachment.db_att" beside the
 * database holds the (encrypted) content under the row's ID. content://.../attachment/ID opens it.
 */
public class AttachmentProvider extends ContentProvider
{
	public static final String AUTHORITY = "com.galmeren.eas.mobcon.provider.attachment";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/attachment");

	private static final String TABLE = "ATTACHMENTS";
	private static Context context;
	private static SQLiteDatabase database;

	@Override
	public boolean onCreate()
	{
		context = getContext().getApplicationContext();
		return true;
	}

	/** Opens (and on first use creates) the attachment database. */
	private static synchronized SQLiteDatabase db()
	{
		if (database == null)
		{
			final Context ctx = context != null ? context : EASSync.application;
			final File file = ctx.getDatabasePath("Attachment.db");
			file.getParentFile().mkdirs();
			database = SQLiteDatabase.openOrCreateDatabase(file, null);
			database.execSQL("create table if not exists " + TABLE + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "MAILID TEXT, CONTENT_URI TEXT, ATT_SIZE TEXT, ATT_NAME TEXT, MIME_TYPE TEXT)");
		}
		return database;
	}

	/** @return the content URI of the attachment row id */
	public static Uri buildMailUri(final String id)
	{
		return Uri.withAppendedPath(CONTENT_URI, id);
	}

	/** @return the rows of the mail's attachment of that name */
	public static Cursor queryByMailAndName(final String mailId, final String name)
	{
		return db().query(TABLE, null, "MAILID = ? and ATT_NAME = ?", new String[] { mailId, name }, null, null, null);
	}

	/** Forgets every attachment row (the callers delete the files). */
	public static void deleteAll()
	{
		db().delete(TABLE, null, null);
	}

	/** Deletes the mail's attachments, rows and files. */
	public static void deleteAttachments(final Context ctx, final String mailId)
	{
		final Cursor c = db().query(TABLE, new String[] { "ID" }, "MAILID = ?", new String[] { mailId }, null, null, null);
		try
		{
			while (c.moveToNext())
				new File(ctx.getDatabasePath("Attachment.db_att"), c.getString(0)).delete();
		}
		finally
		{
			c.close();
		}
		db().delete(TABLE, "MAILID = ?", new String[] { mailId });
	}

	/** The row selection of uri: all rows, or one row by its trailing id. */
	private static String where(final Uri uri, final String selection)
	{
		if (CONTENT_URI.equals(uri))
			return selection;
		final String byId = "ID = " + ContentUris.parseId(uri);
		return selection == null ? byId : byId + " and (" + selection + ")";
	}

	@Override
	public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs,
			final String sortOrder)
	{
		return db().query(TABLE, projection, where(uri, selection), selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(final Uri uri)
	{
		final Cursor c = query(uri, new String[] { "MIME_TYPE" }, null, null, null);
		try
		{
			return c.moveToFirst() ? c.getString(0) : null;
		}
		finally
		{
			c.close();
		}
	}

	@Override
	public Uri insert(final Uri uri, final ContentValues values)
	{
		return buildMailUri(String.valueOf(db().insert(TABLE, null, values)));
	}

	@Override
	public int delete(final Uri uri, final String selection, final String[] selectionArgs)
	{
		return db().delete(TABLE, where(uri, selection), selectionArgs);
	}

	@Override
	public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs)
	{
		return db().update(TABLE, values, where(uri, selection), selectionArgs);
	}

	/** Opens the stored content of an attachment row for reading. */
	@Override
	public ParcelFileDescriptor openFile(final Uri uri, final String mode) throws FileNotFoundException
	{
		final File file = new File(getContext().getDatabasePath("Attachment.db_att"), String.valueOf(ContentUris.parseId(uri)));
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}
}
