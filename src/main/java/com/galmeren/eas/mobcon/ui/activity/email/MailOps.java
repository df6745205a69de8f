/*
 * Static helpers that a mail screen calls to read and change per-account mail data, load messages
 * and folders, save attachments, and show simple alerts. Table names are a fixed prefix joined to
 * a hash from HashUtil, either hashOf of an email id or currentKeyHash(), so every call reaches
 * one account's tables. Each database method opens its own EmailDatabase or AccountDatabase and
 * closes it in a finally block, and several writers also hold AppState.acquire() until a matching
 * release() in that finally. Many methods print exceptions and return a default, while
 * updateLocalEmailFolder, moveEmailToDeleted, updateEmailFolder and saveAttachment let them reach
 * the caller. saveAttachment records a row through AttachmentProvider, streams bytes into a file
 * named after that row's id, and reports progress through shared static counters and a handler.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Message;

import com.galmeren.conemail.provider.Account;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.db.EmailDatabase;
import com.galmeren.eas.mobcon.provider.AttachmentProvider;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.sorting.ShellSorter;
import com.galmeren.eas.sync.FolderEntry;
import com.galmeren.eas.sync.MailItem;
import com.galmeren.eas.sync.SubjectComparator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.NoSuchPaddingException;

/**
 * Every member is static, so callers use the class directly and never create an instance.
 */
public final class MailOps {

	/**
	 * Starts as null; being static, one dialog reference is shared by every screen that touches
	 * it.
	 */
	public static ProgressDialog progressDialog = null;

	/**
	 * Reads the save-sent-messages setting of the given account
	 * 
	 * @param context the current activity context
	 * @param sEmailId email id of current account
	 * @return the stored setting, or 1 if it could not be read
	 */
	public static int getSaveSentMessages(Context context, String sEmailId) {
		// Reads the first row of the account's settings table; any failure on the way, such as no
		// row, a missing column or a non-numeric value, falls through to the default of 1.
		AccountDatabase accntDb = new AccountDatabase(context);
		try {

			Cursor cursor = accntDb.getAccounts("DB_EAS_SETTINGS"
					+ HashUtil.hashOf(sEmailId));

			// The result of moveToFirst is not checked, so an empty table makes getString throw;
			// the catch below turns that into the return value 1.
			cursor.moveToFirst();
			String sSaveMessages = cursor.getString(cursor
					.getColumnIndexOrThrow("SAVE_SENT_MESSAGES"));
			cursor.close();
		
			// A stored "0" gives 0; a value such as "yes" throws NumberFormatException, which is
			// caught, and the method returns 1.
			return Integer.parseInt(sSaveMessages);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs after the return above as well, so the database is closed on both the success
			// and the failure path.
			accntDb.close();
		}
		return 1;
	}

	/**
	 * Builds a new MailItem by copying each field through its getter and setter; object fields
	 * such as strings are handed over as references, not deep copies.
	 */
	public static MailItem copyEmail(MailItem m) {
		MailItem mailItem = new MailItem();
		mailItem.setMailId(m.getMailId());
		mailItem.setId(m.getItemId());
		mailItem.setSyncKey(m.getSyncKey());
		mailItem.setFrom(m.getFrom());
		mailItem.setTo(m.getTo());
		mailItem.setCc(m.getCc());
		mailItem.setBody(m.getBody());
		mailItem.setServerId(m.getServerId());
		mailItem.setReadStatus(m.getReadStatus());
		mailItem.setSubject(m.getSubject());
		mailItem.setAttachmentDetails(m.getAttachmentDetails());
		mailItem.setParentId(m.getParentId());
		mailItem.setMailClass(m.getMailClass());
		mailItem.setTruncated(m.getTruncated());
		mailItem.setUid(m.getUid());
		mailItem.setAllDayEvent(m.getAllDayEvent());
		mailItem.setStartTime(m.getStartTime());
		mailItem.setEndTime(m.getEndTime());
		mailItem.setPriority(m.getPriority());
		mailItem.setCategory(m.getCategory());
		mailItem.setLocation(m.getLocation());
		mailItem.setOrganizer(m.getOrganizer());
		mailItem.setResponseRequested(m.getResponseRequested());
		mailItem.setSensitivity(m.getSensitivity());
		mailItem.setBusyStatus(m.getBusyStatus());
		mailItem.setTimeZone(m.getTimeZone());
		mailItem.setGlobalObjId(m.getGlobalObjId());
		mailItem.setReminder(m.getReminder());
		mailItem.setBcc(m.getBcc());
		mailItem.setDate(m.getDate());
		mailItem.setCollectionId(m.getCollectionId());
		mailItem.setDsKey(m.getDsKey());
		mailItem.setFromSearch(m.getFromSearch());
		mailItem.setTypeOfSend(m.getTypeOfSend());
		mailItem.setRecursiveType(m.getRecursiveType());
		mailItem.setRecursiveInterval(m.getRecursiveInterval());
		mailItem.setRecursiveOccur(m.getRecursiveOccur());
		mailItem.setRecursiveDayWeek(m.getRecursiveDayWeek());
		mailItem.setRecursiveDayMonth(m.getRecursiveDayMonth());
		mailItem.setRecursiveWeekMonth(m.getRecursiveWeekMonth());
		mailItem.setRecursiveMonthYear(m.getRecursiveMonthYear());
		mailItem.setRecursiveUntil(m.getRecursiveUntil());
		mailItem.setSignature(m.getSignature());
		// A plain text that is empty or only whitespace is replaced by the body, so "  " in the
		// source gives the body text in the copy; a null plain text would throw
		// NullPointerException at trim.
		if (m.getPlainText().trim().length() > 0) {
			mailItem.setPlainText(m.getPlainText());
		} else {
			mailItem.setPlainText(m.getBody());
		}

		mailItem.setPlainCheck(m.getPlainCheck());
		mailItem.setFolderName(m.getFolderName());
		mailItem.setFlag(m.getFlag());
		mailItem.setCommand(m.getCommand());
		return mailItem;

	}

	/**
	 * Toggle the read status of the specified email
	 * 
	 * @param context the current activity context
	 * @param item MailItem model
	 */
	public static void toggleReadStatus(Context context, MailItem item) {

		EmailDatabase emailDb = new EmailDatabase(context);
		try {

			// The status is a string flag; after trimming, exactly "0" becomes "1", and any other
			// value, including "1" or an empty string, becomes "0".
			String sReadStatus = item.getReadStatus();
			
			if (sReadStatus.trim().equals("0")) {
				sReadStatus = "1";
			} else {
				sReadStatus = "0";
			}
			
			// If the read-status table already holds a row for this mail, both tables are updated
			// in place; otherwise a row is first inserted into read-status and then the email
			// table is updated.
			if (emailDb.countRows(
					"DB_EAS_READSTATUS" + HashUtil.currentKeyHash(),
					"MAILID", item.getMailId()) > 0) {

				// Both tables get the same new READ_STATUS and the item's current FLAG, which this
				// method leaves unchanged.
				emailDb.updateWhereInTransaction("MAILID", item.getMailId(),
						"DB_EAS_READSTATUS" + HashUtil.currentKeyHash(),
						new String[]{"READ_STATUS", "FLAG"},
						new String[]{sReadStatus, String.valueOf(item.getFlag())});

				emailDb.updateWhereInTransaction("MAILID", item.getMailId(),
						"DB_EAS_EMAIL" + HashUtil.currentKeyHash(),
						new String[]{"READ_STATUS", "FLAG"},
						new String[]{sReadStatus, String.valueOf(item.getFlag())});

			} else {

				emailDb.insertValues("DB_EAS_READSTATUS" + HashUtil.currentKeyHash(),
						new String[]{"MAILID", "READ_STATUS", "FLAG"},
						new String[]{item.getMailId(), sReadStatus, String.valueOf(item.getFlag())});

				// This branch also lists MAILID among the columns, writing the same id back to the
				// matched row along with the status and flag.
				emailDb.updateWhereInTransaction("MAILID", item.getMailId(),
						"DB_EAS_EMAIL" + HashUtil.currentKeyHash(),
						new String[]{"MAILID", "READ_STATUS", "FLAG"},
						new String[]{item.getMailId(), sReadStatus, String.valueOf(item.getFlag())});
			}

			// The in-memory item changes only after every database call has returned; an exception
			// skips this line, so item and database stay on the old status.
			item.setReadStatus(sReadStatus);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			emailDb.close();
		}
	}

	/**
	 * Update a locally saved mail
	 * @param context the current activity context
	 * @param mailItem mailItem object which contains information to be saved
	 * @param myEmailId current email id
	 */
	public static void updateLocalEmail(Context context, MailItem mailItem,
			String myEmailId) {

		EmailDatabase emailDb = new EmailDatabase(context);
		try {
			// Holds the shared AppState lock for the whole write; release runs in the finally
			// block whatever happens.
			AppState.acquire();

			// sqlEscapeString wraps the value in single quotes and doubles any quote inside it, so
			// an id of 42 gives the clause ID = '42'.
			String whereClause = "ID = "
					+ DatabaseUtils.sqlEscapeString(String.valueOf(mailItem.getId()));

			emailDb.insertMailWithFlag("DB_EAS_LOCAL_EMAIL"
					+ HashUtil.hashOf(myEmailId), mailItem, whereClause);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			emailDb.close();
			AppState.release();
		}
	}

	/**
	 * show error alert
	 * 
	 * @param context the current activity context
	 * @param messageTitle title of the message
	 * @param messageText text of the message
	 */
	public static void showAlertDialog(Context context, String messageTitle,
			String messageText) {

		// Passing null as the button listener makes OK only dismiss the dialog; the alert icon is
		// the platform's standard one.
		new AlertDialog.Builder(context)
				.setTitle(messageTitle)
				.setMessage(messageText)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.ok_button, null).create().show();
	}

	/**
	 * 
	 * @param context the current activity context
	 * @param mailItem mailItem to be checked
	 * @param sSubject folder the mail is saved into
	 * @param sMyEmailId current active email id
	 * @return true on success
	 */
	public static boolean saveLocalEmail(Context context, MailItem mailItem,
			String sSubject, String command, String sMyEmailId) {

		EmailDatabase emailDb = new EmailDatabase(context);

		boolean isSaved = false;
		try {
			AppState.acquire();

			// The folder name is written into the caller's item before the duplicate check, so the
			// item is changed even when nothing is saved.
			mailItem.setFolderName(sSubject);
			// Guards against duplicates: a row with the same MAILID in the same folder blocks the
			// insert, while the same mail may still be saved into a different folder.
			if (emailDb.countRowsMatching("DB_EAS_LOCAL_EMAIL"
					+ HashUtil.hashOf(sMyEmailId),
					"MAILID", mailItem.getMailId(),
					"FOLDER_NAME", sSubject) == 0) {
				emailDb.insertMailWithCommand("DB_EAS_LOCAL_EMAIL"
						+ HashUtil.hashOf(sMyEmailId), mailItem, command);

				isSaved = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			emailDb.close();
			AppState.release();
		}
		// False means either a duplicate was found or an exception was printed; callers cannot
		// tell these apart.
		return isSaved;
	}

	/**
	 * method to validate an email using regular expression
	 * 
	 * @param mailId
	 * @return boolean - true if the emailId is valid otherwise false
	 */
	public static boolean isValidEmail(String mailId) {
		String expression = "^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,4}$";
		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(mailId);
		// With ^ and $ in the pattern, find behaves as a whole-string match; a null mailId throws
		// NullPointerException.
		return matcher.find();
	}

	/**
	 * Registers the attachment with the attachment provider and streams its
	 * content into a file named after the attachment row id.
	 * 
	 * @return false if the sync was cancelled while reading
	 */
	public static boolean saveAttachment(String mailId, InputStream is,
			String attachName, int size) throws IOException {
		// Stays true unless cancellation is seen while reading; it decides both the rename and the
		// return value.
		boolean shouldWriteFile = true;
		ContentValues values = new ContentValues();
		values.put("MAILID", mailId);
		values.put("CONTENT_URI",
				AttachmentProvider.CONTENT_URI.toString());
		// The size is stored as a string, taken from the caller's argument, not from the bytes
		// actually read.
		values.put("ATT_SIZE", String.valueOf(size));
		values.put("ATT_NAME", attachName);
		String mime = getMimeType(attachName);
		values.put("MIME_TYPE", mime);
		

		// The row must be inserted before the query below, because the file name is the ID that
		// this insert produces.
		WebViewDisplay.application.getContentResolver().insert(AttachmentProvider.CONTENT_URI,
				values);
		String attachID = "";
		// Looks the new row up again by mail id and attachment name; the first row returned
		// supplies the ID.
		Cursor cursor = AttachmentProvider.queryByMailAndName(mailId, attachName);

		cursor.moveToFirst();
		attachID = cursor.getString(cursor
				.getColumnIndex("ID"));
		cursor.close();

		// Attachments live beside the attachment database: the directory is that database path
		// with "_att" appended, for example a path ending in Attachment.db gives
		// Attachment.db_att.
		String external = "/" + WebViewDisplay.application.getDatabasePath("Attachment.db");
		File file = new File(external);
		File parent = file.getParentFile();

		if (!parent.exists()) {
			parent.mkdirs();
		}
		String dirname = external + "_att";
		File attDir = new File(dirname);

		if (!attDir.exists()) {
			attDir.mkdirs();
		}

		// A temporary file with prefix "att" is written first, so a cancelled download never
		// leaves a partial file under the final ID name.
		File tempAttachmentFile = File.createTempFile("att", null, attDir);

		FileOutputStream fileStream = new FileOutputStream(tempAttachmentFile);
		// A failed prepare is only printed; wrap is still called, and every byte passes through
		// the returned stream on its way to the file.
		Account myAcc = new Account();
		try {
			myAcc.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
		OutputStream os = myAcc.wrap(fileStream);

		byte[] buffer = new byte[4096];

		int len;
		// Shared static byte counter, reset here and increased after each write; with reads of
		// 4096, 4096 and 1808 bytes it ends at 10000 and three progress messages are sent.
		WebViewDisplay.syncStatus = 0;
		while (-1 != (len = is.read(buffer))) {

			// The static EASSync flag is polled once per chunk as the cancel signal; when set, the
			// streams are closed inside the loop and reading stops.
			if (EASSync.suppressAlerts) {
				try {

					is.close();
					os.flush();
					os.close();

				} catch (Exception e) {
				}
				// cancelled: the partial file is discarded
				if (EASSync.suppressAlerts) {
					tempAttachmentFile.delete();
					shouldWriteFile = false;
				}
				break;
			} else {
				os.write(buffer, 0, len);
				WebViewDisplay.syncStatus += len;
				Message msg = new Message();
				// Only the code 32 reaches the handler, as an empty message; the Message object
				// built above is not itself sent.
				msg.what = 32;
				ProgressView.progressHandler.sendEmptyMessage(msg.what);
			}
		}
		// On a normal end of stream the streams are closed here; the cancel path already closed
		// them inside the loop.
		if (!EASSync.suppressAlerts) {
			try {
				is.close();
				os.flush();
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String s = "tempAttachmentFile " + tempAttachmentFile.length();
		if (shouldWriteFile) {
			File savedFile = new File(attDir, attachID);
			// Moves the finished temp file to attDir/attachID; the boolean result of renameTo is
			// not checked.
			tempAttachmentFile.renameTo(savedFile);
		}
		return shouldWriteFile;
	}

	/**
	 * Query the internal database for a list of messages.
	 * 
	 * @param context
	 *            The context of the operation of querying the mail.
	 * @param sort
	 *            The column the mails are sorted by.
	 * @param currentTab
	 *            The tab or local folder whose mails are loaded.
	 * @param myEmailId
	 *            Email Id used to determine which database mailbox is queried
	 * @return Array of <code>MailItem</code> models.
	 */
	public static synchronized MailItem[] loadEmails(Context context,
			String sort, String currentTab, String myEmailId) {
		// Static synchronized, so only one thread at a time runs this method, across all callers.
		MailItem[] item = null;
		Cursor cursor = null;

		EmailDatabase emailDb = new EmailDatabase(context);
		try {
			// A failed acquire is only printed, and loading continues without the lock.
			AppState.acquire();
		} catch (Exception e) {
			e.printStackTrace();
		}

		
		try {

			// For the inbox and server tabs, a first query ordered by DATE is made only to trim
			// the list before the real load.
			if (currentTab.equals("tab_inbox") || currentTab.equals("tab_server")) {

				if (currentTab.equals("tab_inbox")) {
					cursor = emailDb.queryMailList(
							"Inbox", "DATE", myEmailId);

				} else if (currentTab.equals("tab_server")) {
					cursor = emailDb.queryMailList("SFolders",
							"DATE", myEmailId);

				}
				// delete the rows beyond the first 200, starting from the last
				int size = cursor.getCount();
				// Example: 250 rows give n = 50; starting at the last row and moving back,
				// updateRows receives 50 MAILIDs, and the loop stops once n reaches 0 or the
				// cursor runs out.
				if (size > 200) {
					int n = size - 200;
					if (cursor.moveToLast()) {
						do {
							--n;
							
							emailDb.updateRows(
									"DB_EAS_EMAIL"
											+ HashUtil.hashOf(myEmailId),
									"MAILID",
									cursor.getString(cursor
										.getColumnIndexOrThrow("MAILID")));

						} while (n != 0 && cursor.moveToPrevious());
					}
				}
				
				// The trimming cursor is closed here because the variable is reassigned by the
				// sorted query below.
				if (cursor != null) {
					cursor.deactivate();
					cursor.close();
				}
				
			}

			// Second query with the caller's sort column; for inbox and server this runs after any
			// trimming.
			if (currentTab.equals("tab_inbox")) {
				cursor = emailDb.queryMailList(
						"Inbox", sort, myEmailId);

			} else if (currentTab.equals("tab_server")) {
				cursor = emailDb.queryMailList("SFolders",
						sort, myEmailId);

			} else {
				
				// Other tabs read the local table filtered by FOLDER_NAME equal to the tab name,
				// except that tab_personal uses EmailExpList.currentFolder when it is non-empty.
				String folderName = currentTab;
				if(currentTab.equals("tab_personal") && EmailExpList.currentFolder != null && EmailExpList.currentFolder.length() > 0)
					folderName = EmailExpList.currentFolder;
				cursor = emailDb.selectByEquals("DB_EAS_LOCAL_EMAIL"
								+ HashUtil.hashOf(myEmailId),
						"FOLDER_NAME", folderName);

			}

			String sCount = "Count " + cursor.getCount()  + currentTab;
			// The array has one slot per row, so an empty result gives a zero-length array, not
			// null.
			item = new MailItem[cursor.getCount()];
			int index = 0;

			if (cursor.moveToFirst()) {
				do {
					item[index] = new MailItem();
					// Columns that only the local table is read for are skipped for inbox and
					// server; getColumnIndexOrThrow throws IllegalArgumentException for a column
					// the cursor lacks, which the catch below handles.
					if(!currentTab.equalsIgnoreCase("tab_inbox") && !currentTab.equalsIgnoreCase("tab_server")){
					item[index].setAllDayEvent(cursor.getString(cursor
							.getColumnIndexOrThrow("ALLDAY_EVENT")));
					}

					item[index].setTruncated(cursor.getString(cursor
							.getColumnIndexOrThrow("TRUNCATED")));
					item[index].setMailSize(cursor.getInt(cursor
							.getColumnIndexOrThrow("MAIL_SIZE")));

					item[index].setAttachmentDetails(cursor.getString(cursor
							.getColumnIndexOrThrow("ATT_DETAILS")));

					// Fields in the s-prefixed columns (body, cc, from, subject, to, bcc) pass
					// through AppState.fieldValue before being stored; the other columns are
					// copied as read.
					item[index].setBody(AppState.fieldValue(cursor.getString(cursor
							.getColumnIndexOrThrow("sBODY"))));

					item[index].setCc(AppState.fieldValue(cursor.getString(cursor
							.getColumnIndexOrThrow("sCC"))));

					item[index].setCollectionId(cursor.getString(cursor
							.getColumnIndexOrThrow("COLLECTIONID")));

					item[index].setDate(cursor.getLong(cursor
							.getColumnIndexOrThrow("DATE")));
					item[index].setDsKey(cursor.getString(cursor
							.getColumnIndexOrThrow("DSKEY")));
					item[index].setEndTime(cursor.getString(cursor
							.getColumnIndexOrThrow("END_TIME")));
					item[index].setFrom(AppState.fieldValue(cursor.getString(cursor
							.getColumnIndexOrThrow("sFROM"))));
					item[index].setFromSearch(cursor.getInt(cursor
							.getColumnIndexOrThrow("FROM_SEARCH")));
					item[index].setReadStatus(cursor.getString(cursor
							.getColumnIndexOrThrow("READ_STATUS")));
					if(!(currentTab.equalsIgnoreCase("tab_inbox") || currentTab.equalsIgnoreCase("tab_server")))
					{
						
						item[index].setBusyStatus(cursor.getString(cursor
								.getColumnIndexOrThrow("INTD_BUSY_STATUS")));
						item[index].setLocation(cursor.getString(cursor
								.getColumnIndexOrThrow("LOCATION")));
						item[index].setOrganizer(cursor.getString(cursor
								.getColumnIndexOrThrow("ORGANIZER")));
						item[index].setPlainCheck(cursor.getInt(cursor
								.getColumnIndexOrThrow("PLAIN_CHECK")));
						item[index].setPlainText(cursor.getString(cursor
								.getColumnIndexOrThrow("PLAIN_TEXT")));
						
						item[index].setGlobalObjId(cursor.getString(cursor
								.getColumnIndexOrThrow("GLOBAL_OBJ_ID")));
						item[index].setRecursiveDayMonth(cursor
								.getString(cursor
										.getColumnIndexOrThrow("RECURSIVE_DAYMONTH")));

						item[index].setRecursiveDayWeek(cursor.getString(cursor
								.getColumnIndexOrThrow("RECURSIVE_DAYWEEK")));
						item[index].setRecursiveInterval(cursor
								.getString(cursor
										.getColumnIndexOrThrow("RECURSIVE_INTERVAL")));
						item[index].setRecursiveMonthYear(cursor.getString(cursor
								.getColumnIndexOrThrow("RECURSIVE_MONTHYEAR")));

						item[index].setRecursiveOccur(cursor.getString(cursor
								.getColumnIndexOrThrow("RECURSIVE_OCCUR")));
						item[index].setRecursiveType(cursor.getString(cursor
								.getColumnIndexOrThrow("RECURSIVE_TYPE")));
						item[index].setRecursiveUntil(cursor.getString(cursor
								.getColumnIndexOrThrow("RECURSIVE_UNTIL")));

						item[index].setRecursiveWeekMonth(cursor
								.getString(cursor
										.getColumnIndexOrThrow("RECURSIVE_WEEKMONTH")));

						item[index].setReminder(cursor.getString(cursor
								.getColumnIndexOrThrow("REMINDER")));
						item[index].setResponseRequested(cursor.getString(cursor
								.getColumnIndexOrThrow("RESPONSE_REQUESTED")));
						item[index].setSensitivity(cursor.getString(cursor
								.getColumnIndexOrThrow("SENSITIVITY")));
						item[index].setSignature(cursor.getString(cursor
								.getColumnIndexOrThrow("SIGNATURE")));

						item[index].setTimeZone(cursor.getString(cursor
								.getColumnIndexOrThrow("TIMEZONE")));

						item[index].setTypeOfSend(cursor.getShort(cursor
								.getColumnIndexOrThrow("TYPEOFSEND")));

						item[index].setId(cursor.getString(cursor
								.getColumnIndexOrThrow("ID")));
					}
					
					
					item[index].setMailClass(cursor.getString(cursor
							.getColumnIndexOrThrow("MAIL_CLASS")));
					item[index].setMailId(cursor.getString(cursor
							.getColumnIndexOrThrow("MAILID")));

					item[index].setPriority(cursor.getInt(cursor
							.getColumnIndexOrThrow("PRIORITY")));
					item[index].setStartTime(cursor.getString(cursor
							.getColumnIndexOrThrow("START_TIME")));
					item[index].setSubject(AppState.fieldValue(cursor.getString(cursor
							.getColumnIndexOrThrow("sSUBJECT"))));
					item[index].setTo(AppState.fieldValue(cursor.getString(cursor
							.getColumnIndexOrThrow("sTO"))));
					item[index].setBcc(AppState.fieldValue(cursor.getString(cursor
							.getColumnIndexOrThrow("sBCC"))));
					item[index].setFolderName(cursor.getString(cursor
							.getColumnIndexOrThrow("FOLDER_NAME")));
					item[index].setFlag(cursor.getInt(cursor
							.getColumnIndexOrThrow("FLAG")));

					// COMMAND is read only for the outbox folder.
					if (currentTab.trim().equals("tab_personal_outbox")) {
						item[index].setCommand(cursor.getString(cursor
								.getColumnIndexOrThrow("COMMAND")));
					}

					index++;
				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.deactivate();
				cursor.close();
			}

			// Subject sorting is done in memory with ShellSorter and SubjectComparator after
			// loading; other sort columns rely on the query's own order.
			if (sort.equalsIgnoreCase("sSUBJECT")) {
				ShellSorter.shellSort(item, new SubjectComparator());

			}

		}

		catch (IllegalArgumentException iae) {
			iae.printStackTrace();
		} finally {
			emailDb.close();
			try {
				AppState.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String sLoad = "reademails " + (item == null ? 0 : item.length);
		// Null only when an exception struck before the array was created.
		return item;
	}

	/**
	 * parses the given date in string yyyymmddThhmmssZ format and converts it
	 * to long represeting time in milliseconds
	 * 
	 * @param dateString the date to be converted
	 * @return the time in milliseconds
	 */
	public static long parseTimestamp(String dateString) {
		// A UTC calendar is used, and every field down to milliseconds is set below, so the result
		// does not depend on the current time or device zone.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// The expected layout is yyyymmddThhmmss. Index 8 (the 'T') is skipped, and anything after
		// index 15 is ignored. The fields are read in UTC, as the trailing Z says.
		int year = Integer.parseInt(dateString.substring(0, 4));
		int month = Integer.parseInt(dateString.substring(4, 6));
		int date = Integer.parseInt(dateString.substring(6, 8));
		int hour = Integer.parseInt(dateString.substring(9, 11));
		int min = Integer.parseInt(dateString.substring(11, 13));
		int sec = Integer.parseInt(dateString.substring(13, 15));
		int ms = 0;

		cal.set(Calendar.YEAR, year);
		// Calendar months are zero-based, so "01" becomes 0; the calendar is lenient by default,
		// so an out-of-range month such as 13 rolls into the next year instead of failing.
		cal.set(Calendar.MONTH, month - 1);
		cal.set(Calendar.DATE, date);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, min);
		cal.set(Calendar.SECOND, sec);
		cal.set(Calendar.MILLISECOND, ms);
		return cal.getTimeInMillis();
	}

	/**
	 * records the selected email as deleted and drops its read status entry
	 * 
	 * @param context the current activity context
	 * @param item MailItem
	 */
	public static void deleteEmail(Context context, MailItem item) {

		EmailDatabase emailDb = new EmailDatabase(context);
		try {

			// The deleted-items table here is named with currentKeyHash(), not an email id passed
			// in; the mail id is recorded first, whether or not a read-status row exists.
			emailDb.insertValues(
					"DB_EAS_DELETEDITEMS" + HashUtil.currentKeyHash(),
					new String[]{"MAILID"}, new String[]{item.getMailId()});

			// updateRows on the read-status table is called only when a row for this mail exists
			// there.
			if (emailDb.countRows("DB_EAS_READSTATUS"
					+ HashUtil.currentKeyHash(), "MAILID",
					item.getMailId()) > 0) {

				emailDb.updateRows("DB_EAS_READSTATUS"
						+ HashUtil.currentKeyHash(), "MAILID",
						item.getMailId());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			emailDb.close();
		}
	}

	/**
	 * 
	 * @param context current actiity context
	 * @param mailItem Item to be flagged
	 * @param myEmailId current email id
	 */
	public static void updateReadFlag(Context context, MailItem mailItem,
			String myEmailId) {

		EmailDatabase emailDb = new EmailDatabase(context);
		try {

			// Tables here are named with hashOf(myEmailId), while toggleReadStatus uses
			// currentKeyHash(); only FLAG is written, and READ_STATUS is left as it is.
			if (emailDb.countRows("DB_EAS_READSTATUS"
					+ HashUtil.hashOf(myEmailId), "MAILID",
					mailItem.getMailId()) > 0) {

				String[] columns = new String[]{"FLAG"};
				String[] values = new String[]{String.valueOf(mailItem.getFlag())};
				emailDb.updateWhereInTransaction("MAILID", mailItem.getMailId(),
						"DB_EAS_READSTATUS" + HashUtil.hashOf(myEmailId),
						columns, values);
				if(mailItem.getFlag() == 0)
					values[0] = String.valueOf(0);

				emailDb.updateWhereInTransaction("MAILID", mailItem.getMailId(),
						"DB_EAS_EMAIL" + HashUtil.hashOf(myEmailId),
						columns, values);

			} else {

				// In the insert branch the same column and value arrays serve both the read-status
				// insert and the email-table update, so MAILID is also written back to the email
				// row.
				String[] columns = new String[]{"MAILID", "FLAG"};
				String[] values = new String[]{mailItem.getMailId(), String.valueOf(mailItem.getFlag())};
				if(mailItem.getFlag() == 0)
					values[1] = String.valueOf(0);
				emailDb.insertValues(
						"DB_EAS_READSTATUS"
								+ HashUtil.hashOf(myEmailId),
						columns, values);
				emailDb.updateWhereInTransaction("MAILID", mailItem.getMailId(),
						"DB_EAS_EMAIL" + HashUtil.hashOf(myEmailId),
						columns, values);
			}
		}

		catch (Exception e) {
			e.printStackTrace();
		} finally {
			emailDb.close();
		}

	}

	
	/**
	 * Exceptions reach the caller, but the finally block still closes the database and releases
	 * the lock; the caller's item keeps the new folder name.
	 */
	public static void updateLocalEmailFolder(Context context, MailItem mailItem,
			String folderName, String command, String myEmailId)
			throws IOException, NoSuchAlgorithmException, NoSuchPaddingException {

		EmailDatabase emailDb = new EmailDatabase(context);

		try {
			AppState.acquire();
			mailItem.setFolderName(folderName);
			emailDb.insertMailWithCommand("DB_EAS_LOCAL_EMAIL"
					+ HashUtil.hashOf(myEmailId), mailItem, command);

		} finally {
			emailDb.close();
			AppState.release();
		}
	}

	/**
	 * 
	 * @param context current activity context
	 * @param sSubject folder name of which emails to be removed
	 * @param myEmailId current email id
	 */
	public static void removeFolderEmails(Context context, String sSubject,
			String myEmailId) {

		EmailDatabase emailDb = new EmailDatabase(context);
		try {

			// deleteAllRows is called on the account's whole deleted-items table, not only on rows
			// tied to sSubject, and this happens before the local-table call.
			emailDb.deleteAllRows("DB_EAS_DELETEDITEMS"
					+ HashUtil.hashOf(myEmailId));
			emailDb.updateRows("DB_EAS_LOCAL_EMAIL"
					+ HashUtil.hashOf(myEmailId), "FOLDER_NAME",
					sSubject);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			emailDb.close();
		}
	}

	/**
	 * 
	 * @param context current ativity context
	 * @param mailId mail id of mail to be restored
	 * @param sValue folder name to be stored
	 * @param myEmailId current email id
	 */
	public static void restoreDeletedEmail(Context context, String mailId,
			String sValue, String myEmailId) {

		EmailDatabase emailDb = new EmailDatabase(context);
		try {

			// The deleted-items table is handled first; replaceRows then gets MAILID = mailId as
			// the match and FOLDER_NAME = sValue as the new value.
			emailDb.updateRows("DB_EAS_DELETEDITEMS"
					+ HashUtil.hashOf(myEmailId), "MAILID", mailId);
			emailDb.replaceRows("DB_EAS_LOCAL_EMAIL"
					+ HashUtil.hashOf(myEmailId), "MAILID", mailId,
					"FOLDER_NAME", sValue);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			emailDb.close();
		}
	}

	/**
	 * 
	 * @param context current activity context
	 * @param sEmailId email id of current account
	 * @return FolderEntry array
	 */
	public static FolderEntry[] loadSubFolders(Context context, String sEmailId) {

		EmailDatabase emailDb = new EmailDatabase(context);
		Cursor cursor = null;
		FolderEntry[] entry = null;
		int i = 0;
		try {
			cursor = emailDb.selectAll("DB_EAS_FOLDERS"
					+ HashUtil.hashOf(sEmailId));
			
			// With more than one row, the array is one shorter because the root Inbox row is
			// skipped: five rows including the root Inbox give four entries. With a single row the
			// size stays 1, so if that row is the root Inbox its slot stays null.
			int size = cursor.getCount();
			if (size > 1) {
				entry = new FolderEntry[size - 1];
			} else {
				entry = new FolderEntry[size];
			}

			i = 0;
			if (cursor.moveToFirst()) {
				do {
					// The root Inbox is the row whose trimmed PARENTID is "0" and whose trimmed
					// FOLDER_NAME is "Inbox".
					if (cursor.getString(cursor
							.getColumnIndexOrThrow("PARENTID"))
							.trim().equals("0")
							&& cursor
									.getString(
											cursor.getColumnIndexOrThrow("FOLDER_NAME"))
									.trim().equals("Inbox")) {

					} else {
						entry[i] = new FolderEntry();
						entry[i].setName(cursor.getString(cursor
								.getColumnIndexOrThrow("FOLDER_NAME")));

						entry[i].setParentId(cursor.getString(cursor
								.getColumnIndexOrThrow("PARENTID")));
						entry[i].setServerId(cursor.getString(cursor
								.getColumnIndexOrThrow("SERVERID")));
						entry[i].setType(cursor.getString(cursor
								.getColumnIndexOrThrow("TYPE")));

						i++;
					}
				} while (cursor.moveToNext());
			}

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			emailDb.close();
		}
		// Null when the query throws before the array is allocated.
		return entry;
	}

	/**
	 * 
	 * @param context current context
	 * @param sEmailId email id of current user
	 * @return FolderEntry object
	 */
	public static FolderEntry loadInboxFolder(Context context, String sEmailId) {

		EmailDatabase emailDb = new EmailDatabase(context);
		// An empty FolderEntry is returned if no row matches; if several match, the last one wins.
		FolderEntry entry = new FolderEntry();
		try {
			Cursor cursor = emailDb.selectAll("DB_EAS_FOLDERS" + HashUtil.hashOf(sEmailId));
			
			int i = 0;
			if (cursor.moveToFirst()) {
				do {
					if (cursor.getString(
							cursor.getColumnIndexOrThrow("PARENTID"))
							.trim().equals("0")
							&& cursor
									.getString(
											cursor.getColumnIndexOrThrow("FOLDER_NAME"))
									.trim().equals("Inbox")) {

						entry.setName(cursor.getString(cursor
								.getColumnIndexOrThrow("FOLDER_NAME")));
						entry.setParentId(cursor.getString(cursor.
								getColumnIndexOrThrow("PARENTID")));
						entry.setServerId(cursor.getString(cursor
								.getColumnIndexOrThrow("SERVERID")));
						// TYPE is set to the row's position in the cursor, not to the TYPE column,
						// so an Inbox on the third row gets "2".
						entry.setType(i + "");

					}
					

					// Counts every row, matching or not, so the position above is over the whole
					// table.
					i++;

				} while (cursor.moveToNext());
			}

			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			emailDb.close();
		}
		return entry;
	}

	/**
	 * 
	 * @param context current activity context
	 * @param mailItem MailItem object which needs to be moved
	 * @throws IOException on I/O error
	 * @throws NoSuchAlgorithmException If no transformation is found
	 * @throws NoSuchPaddingException If invalid padding type is chosen
	 */
	public static void moveEmailToDeleted(Context context, MailItem mailItem)
			throws IOException, NoSuchAlgorithmException,
			NoSuchPaddingException {

		EmailDatabase emailDb = new EmailDatabase(context);

		try {
			AppState.acquire();

			// Exceptions reach the caller. The mail id goes into deleted-items first, then the
			// item, relabelled as tab_personal_deleted, is inserted into the local table; both
			// tables use currentKeyHash().
			emailDb.insertValues(
					"DB_EAS_DELETEDITEMS" + HashUtil.currentKeyHash(),
					new String[]{"MAILID"},
					new String[]{mailItem.getMailId()});

			mailItem.setFolderName("tab_personal_deleted");
			emailDb.insertMail(
					"DB_EAS_LOCAL_EMAIL" + HashUtil.currentKeyHash(),
					mailItem);
		} finally {
			emailDb.close();
			AppState.release();
		}
	}

	/**
	 * 
	 * @param context current activity context
	 * @param folderName folder name
	 * @param myEmailId current email id
	 */
	public static void removeLocalEmailsInFolder(Context context,
			String folderName, String myEmailId) {

		EmailDatabase emailDb = new EmailDatabase(context);
		try {
			emailDb.updateRows("DB_EAS_LOCAL_EMAIL"
					+ HashUtil.hashOf(myEmailId), "FOLDER_NAME",
					folderName);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			emailDb.close();
		}
	}

	/**
	 * 
	 * @param context current activity context
	 * @param mailId mail id of the email which needs to moved to specified folder
	 * @param sValue new folder name
	 * @param myEmailId current email id
	 */
	public static void updateEmailFolder(Context context, String mailId,
			String sValue, String myEmailId) {

		EmailDatabase emailDb = new EmailDatabase(context);
		try {
			
			String editString = "MAILID";
			// Drafts and outbox rows are matched on the local ID column, so for those folders the
			// mailId argument must hold that ID; the comparison ignores case.
			if (sValue.equalsIgnoreCase("tab_personal_drafts")
					|| sValue.equalsIgnoreCase("tab_personal_outbox")) {
				editString = "ID";
			}
			emailDb.replaceRows("DB_EAS_LOCAL_EMAIL"
					+ HashUtil.hashOf(myEmailId), editString, mailId,
					"FOLDER_NAME", sValue);
		} finally {
			emailDb.close();
		}
	}

	/**
	 * check if a file is an image
	 * 
	 * @param filename name of the attachment
	 * @return true if it is image otherwise false
	 */
	public static boolean isImageFile(String filename) {
		boolean imageFile = false;
		// indexOf > 0 requires something before the extension and matches it anywhere in the name:
		// "a.PNG" gives true, ".png" alone gives false, and "x.png.zip" gives true.
		if ((filename.toLowerCase().indexOf(".png") > 0
				|| filename.toLowerCase().indexOf(".jpg") > 0
				|| filename.toLowerCase().indexOf(".jpeg") > 0
				|| filename.toLowerCase().indexOf(".bmp") > 0 || filename
					.toLowerCase().indexOf(".gif") > 0)) {
			imageFile = true;
		}
		return imageFile;
	}

	/**
	 * finds count of rows in the given database
	 * 
	 * @param context current actitivy context
	 * @param databaseName name of database
	 * @return int count of rows in database
	 */
	public static int countRows(Context context, String databaseName) {
		EmailDatabase emailDb = new EmailDatabase(context);
		Cursor cursor = null;
		int count = 0;
		try {
			// databaseName is the full table name including any hash suffix; a failed query leaves
			// the count at 0.
			cursor = emailDb.selectAll(databaseName);
			count = cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			emailDb.close();
		}
		return count;
	}

	/**
	 * Counts the unread inbox mails of an account that are not waiting to be deleted.
	 * 
	 * @param context current activity context
	 * @param myEmailId email id of the account
	 * @return the count, 0 if the query fails
	 */
	public static int countUnread(Context context, String myEmailId) {
		EmailDatabase emailDb = new EmailDatabase(context);
		Cursor cursor = null;
		int count = 0;
		try {
			// Returns 0 when the query fails; the cursor is closed in finally only if it was
			// created.
			cursor = emailDb.selectUnreadInbox(myEmailId);
			count = cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			emailDb.close();
		}
		return count;
	}

	/**
	 * finds count of rows in the user-defined folders
	 * 
	 * @param context current actitivy context
	 * @param databaseName name of database
	 * @param folderName name of the folder
	 * @return int count of rows in database
	 */
	public static int countFolderEmails(Context context, String databaseName, String folderName) {
		EmailDatabase emailDb = new EmailDatabase(context);
		int count = 0;
		try {
			// Counts rows whose FOLDER_NAME equals folderName in the given table; 0 on failure.
			count = emailDb.countRows(databaseName,
					"FOLDER_NAME", folderName);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			emailDb.close();
		}
		return count;
	}

	/**
	 * 
	 * @param name name of the attachment
	 * @return mime type of the file
	 */
	public static String getMimeType(String name) {
		// Returned when no known extension appears in the name.
		String mime = "*/*";

		// Matching is by substring on the lower-cased name and the first branch that matches wins,
		// so ".docx", ".xlsx" and ".pptx" are tested before ".doc", ".xls" and ".ppt", which they
		// contain; "Report.PDF" gives "application/pdf".
		if (name.toLowerCase().indexOf(".png") != -1) {
			mime = "image/png";
		} else if (name.toLowerCase().indexOf(".jpg") != -1
				|| name.toLowerCase().indexOf(".jpeg") != -1) {
			mime = "image/jpeg";
		} else if (name.toLowerCase().indexOf(".bmp") != -1) {
			mime = "image/bmp";
		} else if (name.toLowerCase().indexOf(".gif") != -1) {
			mime = "image/gif";
		} else if (name.toLowerCase().indexOf(".docx") != -1) {
			mime = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
		} else if (name.toLowerCase().indexOf(".doc") != -1) {
			mime = "application/msword";
		} else if (name.toLowerCase().indexOf(".xml") != -1) {
			mime = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
		} else if (name.toLowerCase().indexOf(".docm") != -1
				|| name.toLowerCase().indexOf(".dotm") != -1) {
			mime = "application/vnd.ms-word.document.macroEnabled.12";
		} else if (name.toLowerCase().indexOf(".txt") != -1) {
			mime = "text/plain";
		} else if (name.toLowerCase().indexOf(".xlsx") != -1) {
			mime = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
		} else if (name.toLowerCase().indexOf(".xls") != -1) {
			mime = "application/vnd.ms-excel";
		} else if (name.toLowerCase().indexOf(".xslm") != -1) {
			mime = "application/vnd.ms-excel.document.macroEnabled.12";
		} else if (name.toLowerCase().indexOf(".pdf") != -1) {
			mime = "application/pdf";
		} else if (name.toLowerCase().indexOf(".pdfx") != -1) {
			mime = "application/x-pdf";
		} else if (name.toLowerCase().indexOf(".pptx") != -1) {
			mime = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
		} else if (name.toLowerCase().indexOf(".ppt") != -1) {
			mime = "application/vnd.ms-powerpoint";
		} else if (name.toLowerCase().indexOf(".pptm") != -1) {
			mime = "application/vnd.ms-powerpoint.document.macroEnabled.12";
		}
		return mime;
	}

	public static FolderEntry[] loadAllFolders(Context context, String sEmailId) {

		EmailDatabase emailDb = new EmailDatabase(context);
		Cursor cursor = null;
		FolderEntry[] entry = null;
		int i = 0;
		String s = "";
		try {
			cursor = emailDb.selectAll("DB_EAS_FOLDERS"
					+ HashUtil.hashOf(sEmailId));
			int size = cursor.getCount();
			s = "records: " + size;
			// Unlike loadSubFolders, every row is kept, including the root Inbox, and TYPE comes
			// from its column; null is returned if the query fails before this line.
			entry = new FolderEntry[size];
			i = 0;
			if (cursor.moveToFirst()) {
				do {
					entry[i] = new FolderEntry();
					entry[i].setName(cursor.getString(cursor
							.getColumnIndexOrThrow("FOLDER_NAME")));
					entry[i].setParentId(cursor.
							getString(cursor.getColumnIndexOrThrow("PARENTID")));
					entry[i].setServerId(cursor.getString(cursor
							.getColumnIndexOrThrow("SERVERID")));
					entry[i].setType(cursor.getString(cursor
							.getColumnIndexOrThrow("TYPE")));
					s = i
							+ "FOLDER_NAME: "
							+ entry[i].getName();
					i++;
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			emailDb.close();
		}
		return entry;
	}

}
