/*
 * Turns flat token vectors from sync responses into MailItem records, stored mail rows and
 * CalendarEvent rows. In each vector a tag is followed by its value. syncMessages walks a batch of
 * added, changed and deleted mail entries and writes them through EmailDatabase. Its working state
 * lives in instance fields, and it holds the AppState lock for the whole walk. parseResponse reads
 * a status value; on status 1 it hands a MailItem's meeting fields to parseMessage, which stores a
 * calendar event and schedules its reminder. parseRecord, parseRecords with parseRecordList,
 * buildSummary and processNotice read other response shapes without touching instance state.
 */
package com.galmeren.eas.sync;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.db.CalendarDatabase;
import com.galmeren.eas.db.EmailDatabase;
import com.galmeren.eas.db.SyncKeyDao;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.mobcon.provider.AttachmentProvider;
import com.galmeren.eas.mobcon.service.SyncScheduler;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.email.MailOps;
import com.galmeren.eas.schedule.CalendarEvent;
import com.galmeren.eas.schedule.CalendarLoader;
import com.galmeren.eas.schedule.CalendarReminderManager;
import com.galmeren.eas.schedule.ConfigManager;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.storage.PingManager;
import com.galmeren.eas.sync2.AccountManager;
import com.galmeren.eas.sync2.MailStatusUpdater;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

/**
 * The instance fields are scratch state for syncMessages only; every static method here works
 * purely from its arguments, apart from the shared progressCount counter.
 */
public final class MailSyncParser {

    /**
     * Created lazily by getInstance and reused afterwards, so all callers of getInstance share one
     * set of scratch fields.
     */
    private static MailSyncParser instance = null;

    /**
     * Per-entry scratch strings; syncMessages clears a subset at the start of each added entry and
     * sets them all to null in its finally block, so they carry nothing useful between calls.
     */
    String messageId, serverId, fileName, mimeType, contentType, folderName, fromAddress, toAddress, ccAddress, bodyText;

    /**
     * Collects the attachment list of the added entry being parsed; it is replaced with a fresh
     * buffer for each attachment block.
     */
    StringBuffer buffer;

    /**
     * xmlData holds the collection id read from the header token at index 3 and copied into every
     * new MailItem; serverTime and fromAddress also keep the raw importance and read values while
     * an added entry is parsed.
     */
    String sender, recipient, timestamp, dateText, flagValue, size, status, priority, category, threadId, conversationId, readFlag, importance, location, serverTime, xmlData;

    StringBuffer sourceBuffer;

    /**
     * currentTag is the command tag that picks the add, change or delete branch; namesArray and
     * valuesArray carry the column names and values of a change update. The four end tags are
     * chosen from the protocol version at the start of syncMessages and cleared at its end, so
     * they hold values only during a call.
     */
    String currentTag, namesArray[], valuesArray[], endTagA, endTagB, endTagC, endTagD;

    private String[][] cachedLines;

    /**
     * The item being built for the current added entry; it is set to null after it has been queued
     * and inserted.
     */
    MailItem mailItem;

    /**
     * Incremented once per added entry parsed by syncMessages and never reset here; as a short it
     * wraps to -32768 after 32767.
     */
    public static short progressCount = 0;

    /**
     * Sets the string fields to empty values; after the first syncMessages call its finally block
     * leaves them null instead.
     */
    public MailSyncParser() {
        messageId = "";
        serverId = "";
        fileName = "";
        mimeType = "";
        contentType = "";
        folderName = "";
        fromAddress = "";
        toAddress = "";
        ccAddress = "";
        bodyText = "";
        buffer = null;
        sender = "";
        recipient = "";
        timestamp = "";
        dateText = "";
        flagValue = "";
        size = "";
        status = "";
        priority = "";
        category = "";
        threadId = "";
        conversationId = "";
        readFlag = "";
        importance = "";
        location = "";
        serverTime = "";
        xmlData = "";
        sourceBuffer = null;
        currentTag = null;
        namesArray = null;
        valuesArray = null;
        endTagA = null;
        endTagB = null;
        endTagC = null;
        endTagD = null;
        cachedLines = null;
        mailItem = null;
    }

    /**
     * Builds a CalendarEvent from the meeting fields of a MailItem. It gathers attendee names from
     * To, Cc and From and converts the start and end times through ConfigManager. The event is
     * stored only when a collection sync key exists and mode is not 3; in that case any row with
     * the same server id is replaced and a reminder is scheduled. Any failure is printed and
     * rethrown as SyncException. Both database helpers are closed in finally, and the built event
     * is returned whether or not it was stored.
     */
    private static CalendarEvent parseMessage(Context context,
            Account account, MailItem mailItem, int mode, String fileName) throws SyncException {
        CalendarEvent dbCalendarEvent = new CalendarEvent();
        SyncKeyDao dbSyncKey = new SyncKeyDao(context);
        CalendarDatabase dbCalendar = new CalendarDatabase(context);

        try {
            String strAttendeeName = "";
            dbCalendarEvent.setUid(mailItem.getMeetingUid());

            // Each To entry adds its address part, picked by marker positions, then its quoted
            // display name if it has one, then a separator. Everything is concatenated into the
            // single strAttendeeName string.
            String strTemp = mailItem.getTo();
            if (strTemp != null && !strTemp.equals("")) {
                String arTemp[] = strTemp.split("");

                for (int iTemp = 0; iTemp < arTemp.length; iTemp++) {
                    new StringBuilder().append(iTemp).append("").append(
                            arTemp[iTemp]).toString();
                    if (arTemp[iTemp].indexOf("") == -1) {
                        strAttendeeName += arTemp[iTemp].substring(arTemp[iTemp]
                                .indexOf("") + 1);
                    } else
                        strAttendeeName += arTemp[iTemp].substring(arTemp[iTemp]
                                .indexOf("") + 1, arTemp[iTemp]
                                .indexOf(""));
                    // A display name is taken only when the entry holds at least two double
                    // quotes; for an entry containing "Ann Lee" the text Ann Lee is appended, and
                    // a lone quote character adds nothing here.
                    if (arTemp[iTemp].indexOf('"') >= 0) {
                        if (arTemp[iTemp].lastIndexOf('"') > arTemp[iTemp]
                                .indexOf('"'))
                            strAttendeeName += ""
                                    + arTemp[iTemp].substring(arTemp[iTemp]
                                            .indexOf('"') + 1, arTemp[iTemp]
                                            .lastIndexOf('"'));
                    }
                    strAttendeeName += "";
                }
            }
            // Cc entries go through the same extraction and are appended after the To names, so
            // the attendee string lists To first, then Cc, then From.
            strTemp = mailItem.getCc();
            if (strTemp != null && !strTemp.equals("")) {
                String arTemp[] = strTemp.split("");

                for (int iTemp = 0; iTemp < arTemp.length; iTemp++) {
                    new StringBuilder().append(iTemp).append("").append(
                            arTemp[iTemp]).toString();
                    if (arTemp[iTemp].indexOf("") == -1) {
                        strAttendeeName += arTemp[iTemp].substring(arTemp[iTemp]
                                .indexOf("") + 1);
                    } else
                        strAttendeeName += arTemp[iTemp].substring(arTemp[iTemp]
                                .indexOf("") + 1, arTemp[iTemp]
                                .indexOf(""));
                    if (arTemp[iTemp].indexOf('"') >= 0) {
                        if (arTemp[iTemp].lastIndexOf('"') > arTemp[iTemp]
                                .indexOf('"'))
                            strAttendeeName += ""
                                    + arTemp[iTemp].substring(arTemp[iTemp]
                                            .indexOf('"') + 1, arTemp[iTemp]
                                            .lastIndexOf('"'));
                    }
                    strAttendeeName += "";
                }
            }
            // From entries use the same address and quoted-name extraction as To and Cc.
            strTemp = mailItem.getFrom();
            if (strTemp != null && !strTemp.equals("")) {
                String arTemp[] = strTemp.split("");

                for (int iTemp = 0; iTemp < arTemp.length; iTemp++) {
                    if (arTemp[iTemp].indexOf("") == -1)
                        strAttendeeName += arTemp[iTemp].substring(arTemp[iTemp]
                                .indexOf("") + 1);
                    else
                        strAttendeeName += arTemp[iTemp].substring(arTemp[iTemp]
                                .indexOf("") + 1, arTemp[iTemp]
                                .indexOf(""));
                    if (arTemp[iTemp].indexOf('"') >= 0) {
                        if (arTemp[iTemp].lastIndexOf('"') > arTemp[iTemp]
                                .indexOf('"'))
                            strAttendeeName += ""
                                    + arTemp[iTemp].substring(arTemp[iTemp]
                                            .indexOf('"') + 1, arTemp[iTemp]
                                            .lastIndexOf('"'));
                    }
                    strAttendeeName += "";
                }
            }
            dbCalendarEvent.setAttendees(strAttendeeName);

            // These fields are written as constants; the description is set empty here and then
            // overwritten with the fetched body further down.
            dbCalendarEvent.setAttendeeEmails("");
            dbCalendarEvent.setExceptions("");
            // The returned instance is dropped; the call stays ahead of the static toLocalTime
            // conversion. A null start time would throw, and that surfaces as SyncException.
            ConfigManager.getInstance(context);
            dbCalendarEvent.setStartTime(ConfigManager.toLocalTime(
                    mailItem.getStartTime().trim()));
            dbCalendarEvent.setCategories("");
            dbCalendarEvent.setLocation(mailItem.getLocation());
            dbCalendarEvent.setStatus("");
            dbCalendarEvent.setTitle(mailItem.getSubject());
            // The organizer value, despite the variable name, is split into an email and a display
            // name. The email is the text after the first marker, cut before a second marker when
            // that marker lies past index 0. A null organizer throws and ends in SyncException.
            String strRecurrence = mailItem.getOrganizer();

            if (!strRecurrence.equals("")) {

                int idx = strRecurrence.indexOf("");
                String strAddress;
                if (idx >= 0)
                    strAddress = strRecurrence.substring(idx + 1);
                else
                    strAddress = strRecurrence;

                dbCalendarEvent
                        .setOrganizerEmail(strAddress.indexOf("") > 0 ? strAddress
                                .substring(0, strAddress.indexOf(""))
                                : strAddress);
                // the display name is taken from the unstripped value
                if (strRecurrence.indexOf('"') >= 0)
                    dbCalendarEvent.setOrganizerName(strRecurrence.substring(1, strRecurrence
                            .indexOf('"', 1)));
                else
                    dbCalendarEvent.setOrganizerName(strRecurrence);
            } else {
                dbCalendarEvent.setOrganizerEmail("");
                dbCalendarEvent.setOrganizerName("");
            }
            // The recurrence fields are copied unchanged; a non-empty recurrence type later
            // selects recurring reminder scheduling.
            dbCalendarEvent.setRecurrenceInterval(mailItem.getRecurrenceInterval());
            dbCalendarEvent.setRecurrenceUntil(mailItem.getRecurrenceUntil());
            dbCalendarEvent.setRecurrenceOccurrences(mailItem.getRecurrenceOccurrences());
            dbCalendarEvent.setRecurrenceDayOfWeek(mailItem.getRecurrenceDayOfWeek());
            dbCalendarEvent.setRecurrenceDayOfMonth(mailItem.getRecurrenceDayOfMonth());
            dbCalendarEvent.setRecurrenceWeekOfMonth(mailItem.getRecurrenceWeekOfMonth());
            dbCalendarEvent.setRecurrenceType(mailItem.getRecurrenceType());
            dbCalendarEvent.setRecurrenceMonthOfYear(mailItem.getRecurrenceMonthOfYear());

            // Integer division by 60: 900 gives 15, 59 gives 0, and an empty value leaves 0. A
            // non-numeric value throws NumberFormatException, which becomes SyncException.
            int min = 0;
            if (!mailItem.getReminder().equals(""))
                min = Integer.parseInt(mailItem.getReminder()) / 60;

            dbCalendarEvent.setReminder("" + min);
            dbCalendarEvent.setSensitivity(mailItem.getSensitivity());
            // The server id is the fileName passed in from parseResponse, read after the status-1
            // marker, not the mail's own server id.
            dbCalendarEvent.setServerId(fileName);
            ConfigManager.getInstance(context);
            dbCalendarEvent.setEndTime(
                    ConfigManager.toLocalTime(mailItem.getEndTime().trim()));
            // Last-modified is stamped with the current device time formatted by ConfigManager,
            // not a time from the server.
            dbCalendarEvent.setLastModified(ConfigManager.getInstance(context).formatTime(System.currentTimeMillis(), true));
            dbCalendarEvent.setDescription("");
            dbCalendarEvent.setAllDay(mailItem.getAllDayEvent());
            dbCalendarEvent.setTimeZone(ConfigManager.getInstance(context).convertTimeZone(mailItem.getTimeZone()).trim());

            dbCalendarEvent.setDescription(mailItem.getFetchedBody());

            // Loads the collection state before AccountManager's collection sync key is read. With
            // an empty key or mode 3, nothing is written and the event is only returned.
            dbSyncKey.loadCollectionState("", account.getId());
            if (!AccountManager.getInstance().getCollectionSyncKey().equals("") && mode != 3) {
                // The table name is built from the hash of the account id; deleting an existing
                // row with this server id first keeps the insert from adding a second copy.
                Cursor cursorEvent = dbCalendar.queryByColumn(""
                        + HashUtil.hashOf(account.getId()), "",
                        dbCalendarEvent.getServerId());
                if (cursorEvent.moveToFirst())
                    dbCalendar.deleteRow(""
                            + HashUtil.hashOf(account.getId()), "",
                            dbCalendarEvent.getServerId());
                cursorEvent.close();
                AppState.lock();
                dbCalendar.insertMainEvent(dbCalendarEvent, account.getId());
                AppState.unlock();
                // Drops the static cached event list after the insert.
                CalendarLoader.events = null;
                if (!dbCalendarEvent.getReminder().equals("")) {
                    // An event with no recurrence type gets a single reminder; any recurrence type
                    // goes through scheduleRecurringReminder instead.
                    if (dbCalendarEvent.getRecurrenceType().equals("")) {
                        CalendarReminderManager.getInstance(context).scheduleReminder(
                                (dbCalendarEvent), true, account.getId());
                    } else {
                        CalendarReminderManager.getInstance(context).scheduleRecurringReminder(
                                dbCalendarEvent, account.getId());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Every exception, including parse errors and database failures, leaves as
            // SyncException carrying the original exception's toString.
            throw new SyncException("" + e.toString());
        }
        finally {
            dbSyncKey.close();
            dbCalendar.close();
        }
        return dbCalendarEvent;
    }

    /**
     * Acts only on vectors longer than 5 that contain the status marker. The status is the trimmed
     * token after that marker, and a marker at index 0 leaves it empty, so nothing happens. Status
     * 1 stores the meeting through parseMessage; any other number deletes the local mail through
     * MailOps. A non-numeric status throws NumberFormatException to the caller. The result is null
     * unless status 1 produced an event.
     */
    public static CalendarEvent parseResponse(Context context, Account account,
            Vector vResponse, MailItem mailItem, int mode) throws SyncException, java.io.IOException {

        CalendarEvent calendarEvent = null;

        if (vResponse.size() > 5 && vResponse.contains("")) {
            int pos = vResponse.indexOf("");
            String iStatusCode = "";
            if (pos > 0)
                iStatusCode = vResponse.elementAt(pos + 1).toString().trim();
            if (!iStatusCode.equals("")) {
                switch (Integer.parseInt(iStatusCode)) {
                case 1: {
                    // pos is reused for a second marker whose following token becomes the event's
                    // server id; when that marker is missing or at index 0 the id stays empty.
                    pos = vResponse.indexOf("");
                    String fileName = "";
                    if (pos > 0)
                        fileName = vResponse.elementAt(pos + 1).toString()
                                .trim();
                    calendarEvent = parseMessage(context, account,
                            mailItem, mode, fileName);
                    break;
                }
                // Any status other than 1 removes the mail locally, and the method returns null.
                default: {
                    MailOps.deleteEmail(context, mailItem);
                }
                }
            }

        }

        return calendarEvent;
    }

    /**
     * Builds a MailItem holding only the fetched body and the fetched server id from a fetch
     * response; an empty vector returns null. The compared body tag is chosen from the account's
     * protocol version.
     */
    public static MailItem parseRecord(Account account, Vector vXML) {
        String compareString = "";
        if (!account.getProtocolVersion().equals(""))
            compareString = "";
        else
            compareString = "";

        MailItem mailItem = null;
        String mailBody = null;
        if (vXML.size() != 0) {
            mailItem = new MailItem();

            vXML.elementAt(vXML.indexOf("") + 1).toString();

            // A body is read only when the compared tag occurs past index 0; otherwise the body is
            // set empty.
            if (vXML.indexOf(compareString) > 0) {
                mailBody = vXML.elementAt(vXML.indexOf(compareString) + 1).toString();

                try {
                    // For one protocol version the body is cut at a fixed offset. A body longer
                    // than the first offset keeps the text after it; any shorter body is cut at
                    // the second offset, and when it is shorter than that too, substring throws
                    // and the catch keeps the whole value with carriage returns removed.
                    if (account.getProtocolVersion().equals(""))
                    {
                        mailBody = mailBody.length() > 204797952 ? mailBody.substring(204797952) : mailBody.substring(204795904);
                        mailBody = mailBody.replaceAll("\r", "");
                    }
                } catch (java.lang.StringIndexOutOfBoundsException e) {
                    mailBody = vXML.elementAt(vXML.indexOf(compareString) + 1).toString();
                    mailBody = mailBody.replaceAll("\r", "");
                }
            } else {
                mailBody = "";
                mailBody = mailBody.replaceAll("\r", "");
            }

            mailItem.setFetchedBody(mailBody);
            // If the id marker is absent, indexOf returns -1 and the token at index 0 is used as
            // the server id.
            mailItem.setFetchedServerId(vXML.elementAt(vXML.indexOf("") + 1).toString());
        }
        return mailItem;
    }

    /**
     * Lazy singleton without synchronization; it returns the shared parser whose syncMessages
     * method is synchronized.
     */
    public static MailSyncParser getInstance() {
        if (instance == null)
            instance = new MailSyncParser();
        return instance;
    }

    /**
     * Forwards a return code to MailStatusUpdater when the token after a marker matches, a second
     * marker exists, and either a third marker exists or the account's protocol version exceeds a
     * threshold. Codes starting with the excluded prefix are skipped, and the folder name picks
     * the status key. A non-numeric protocol version makes parseDouble throw to the caller, and a
     * missing first marker makes the first check read the token at index 0.
     */
    public static void processNotice(Context context, Vector folderXML,
            String strFolderName, Account account) {
        if (((String) folderXML.elementAt(folderXML.indexOf("") + 1)).toString()
                .equals("")
                && folderXML.indexOf("") > 0
                && (folderXML.indexOf("") > 0 || Double
                        .parseDouble(account.getProtocolVersion()) > Double
                        .parseDouble(""))) {
            String returnCode = ((String) folderXML.elementAt(folderXML.indexOf("") + 1)).toString();

            if (!returnCode.startsWith("")) {
                if (strFolderName.equals(""))
                    MailStatusUpdater.getInstance().updateStatus(context, "", returnCode,
                            account.getId());
                else
                    MailStatusUpdater.getInstance().updateStatus(context, "", returnCode,
                            account.getId());
            }
        }
    }

    /**
     * Returns null unless two occurrences of a marker are found at positive indices, the tokens
     * after them match the expected values, and the last token is not the terminator; only then is
     * the vector parsed by parseRecordList.
     */
    public static MailItem[] parseRecords(Vector vXML) {

        MailItem[] mailItems = null;

        if (vXML.size() > 0) {

            int iPos1 = vXML.indexOf("");
            // The second search starts just after the first hit, so it finds the next occurrence
            // of the marker, not the same one again.
            int iPos2 = vXML.indexOf("", iPos1 + 1);

            if (iPos1 > 0 && iPos2 > 0) {
                String str1 = vXML.elementAt(iPos1 + 1).toString();
                String str2 = vXML.elementAt(iPos2 + 1).toString();

                if (str1.equals("") && str2.equals("")
                        && !vXML.lastElement().equals(""))
                    mailItems = parseRecordList(vXML);
            }
        }

        return mailItems;
    }

    /**
     * Builds a flat vector of label and value strings for up to three sections plus two trailing
     * pairs. Each section found past index 0 adds exactly four entries, so the size is 2 + 4 times
     * the number of sections + 4; with all three present that is 18.
     */
    public static Vector buildSummary(Vector vXML) {

        Vector vHookers = new Vector();

        int iNameIndex = 0;
        String strValue = "";
        int dataCount = 0;
        dataCount = vXML.size();

        vHookers.add("");
        // The output starts with a label and the token after a marker; a missing marker makes
        // indexOf return -1 and the token at index 0 is used.
        vHookers.add(vXML.elementAt(vXML.indexOf("") + 1).toString());

        int fieldStart = vXML.indexOf("");
        int fieldEnd = vXML.indexOf("");
        int subjectStart = vXML.indexOf("");
        int bodyStart = vXML.indexOf("");
        int bodyEnd = vXML.indexOf("");
        // The token two places after the section tag selects the flag string. The section's text
        // is the token four places on, taken only when the token three places on is the expected
        // value tag, and it is stored with carriage returns removed.
        if (fieldStart > 0) {
            vHookers.add("");
            if (vXML.elementAt(fieldStart + 2).equals(""))
                strValue = "";
            else
                strValue = "";
            vHookers.add(strValue);
            strValue = "";
            vHookers.add(strValue);
            if ((fieldStart + 4) < dataCount
                    && vXML.elementAt(fieldStart + 3).toString().equals("")) {
                iNameIndex = fieldStart + 4;
                strValue = vXML.elementAt(iNameIndex).toString();
                strValue = strValue.replaceAll("\r", "");
            } else
                strValue = "";
            vHookers.add(strValue);
        }

        // The second section follows the same four-entry layout and the same text test as the
        // first.
        if (fieldEnd > 0) {
            vHookers.add("");
            if (vXML.elementAt(fieldEnd + 2).equals(""))
                strValue = "";
            else
                strValue = "";
            vHookers.add(strValue);
            strValue = "";
            vHookers.add(strValue);
            if ((fieldEnd + 4) < dataCount
                    && vXML.elementAt(fieldEnd + 3).toString().equals("")) {

                strValue = vXML.elementAt(fieldEnd + 4).toString();
                strValue = strValue.replaceAll("\r", "");
            } else
                strValue = "";

            vHookers.add(strValue);
        }

        if (subjectStart > 0) {
            vHookers.add("");
            if (vXML.elementAt(subjectStart + 2).equals(""))
                strValue = "";
            else
                strValue = "";
            vHookers.add(strValue);
            strValue = "";
            vHookers.add(strValue);
            // The outer test already proves the token four places on exists and is not blank, so
            // the inner length test always holds; the token three places on still decides between
            // that text and an empty entry.
            if ((subjectStart + 4) < dataCount
                    && vXML.elementAt(subjectStart + 4).toString().trim()
                            .length() > 0) {
                if (vXML.elementAt(subjectStart + 4).toString().trim()
                        .length() > 0) {
                    if (vXML.elementAt(subjectStart + 3).toString().equals("")) {
                        strValue = vXML.elementAt(subjectStart + 4)
                                .toString();
                        strValue = strValue.replaceAll("\r", "");
                        vHookers.add(strValue);
                    } else
                        vHookers.add("");
                }
            } else
                vHookers.add("");
        }

        // Both trailing pairs are always appended, with an empty value when their marker is
        // missing, so callers can rely on the last four entries being present.
        vHookers.add("");
        if (bodyStart > 0)
            vHookers.add(vXML.elementAt(bodyStart + 1).toString());
        else
            vHookers.add("");
        vHookers.add("");
        if (bodyEnd > 0)
            vHookers.add(vXML.elementAt(bodyEnd + 1).toString());
        else
            vHookers.add("");

        return vHookers;
    }

    /**
     * Reads a list of results into an array sized from the range token. With range ends 0 and 9,
     * there are 9 - 0 + 1 = 10 slots. A new slot is started at each record tag, and field tags
     * fill the current slot. Any exception inside the walk is swallowed and the array is returned
     * as far as it was filled, with unfilled slots left null.
     */
    private static MailItem[] parseRecordList(Vector responseXML) {

        int iDataPos = -1;

        String strStartRange = responseXML.elementAt(responseXML.indexOf("") + 1).toString().trim();
        String[] possibleValues = strStartRange.split("");
        // These parses run outside the try, so a range value that is not a number, or one outside
        // the short range, throws NumberFormatException to the caller.
        short iStartPos = Short.parseShort(possibleValues[0]);

        int iEndPos = Short.parseShort(possibleValues[1]) - iStartPos + 1;

        // Parsing the count token also throws NumberFormatException to the caller when it is not a
        // number.
        String strResponseCount = "" + Integer.parseInt(responseXML.elementAt(responseXML.indexOf("") + 1).toString().trim());
        MailItem[] mailItems = new MailItem[iEndPos];
        try {
            int dataCount = responseXML.size();
            int i = 0;
            // The outer loop also stops when EASSync.suppressAlerts becomes true, but that flag is
            // only checked each time the inner loop breaks between records.
            while (i < dataCount && !EASSync.suppressAlerts) {
                while (true) {
                    // break readTag jumps straight to the end-of-record check below, skipping any
                    // further field reading for this slot.
                    readTag: {
                        if (!responseXML.elementAt(i).toString().equals("")) {
                            String strXMLData = responseXML.elementAt(i).toString();
                            if (strXMLData.equals("")) {
                                i++;
                                iDataPos++;
                                mailItems[iDataPos] = new MailItem();
                                // The slot was already filled before this bound test, so the test
                                // only stops field reading for it.
                                if (iDataPos >= iEndPos)
                                    break readTag;
                                try {
                                    // The server id is the token right after the record tag; a
                                    // failure here is ignored and leaves the id unset.
                                    mailItems[iDataPos].setServerId(responseXML.elementAt(i).toString());
                                } catch (java.lang.Exception e) {
                                }
                            } else if (strXMLData.equals("")) {
                                // Each field tag reads its value from the next token with ++i, so
                                // i ends on the value and the i++ below moves to the next tag.
                                mailItems[iDataPos].setCollectionId(responseXML.elementAt(++i).toString());
                            } else if (strXMLData.equals("")) {
                                mailItems[iDataPos].setTo(responseXML.elementAt(++i).toString());
                            } else if (strXMLData.toString().equals("")) {
                                mailItems[iDataPos].setCc(responseXML.elementAt(++i).toString());
                            } else if (strXMLData.toString().equals("")) {
                                mailItems[iDataPos].setFrom(responseXML.elementAt(++i).toString());
                            } else if (strXMLData.equals("")) {
                                mailItems[iDataPos].setSubject(responseXML.elementAt(++i).toString());
                            } else if (strXMLData.equals("")) {
                                mailItems[iDataPos].setReceivedDate(responseXML.elementAt(++i).toString());
                            } else if (strXMLData.toString().equals("")) {
                                mailItems[iDataPos].setRead(responseXML.elementAt(++i).toString());
                            } else if (strXMLData.toString().equals("")) {
                                mailItems[iDataPos].setDisplayTo(responseXML.elementAt(++i).toString());
                            } else if (strXMLData.equals("")) {
                                // attachments: index, then three values per entry
                                StringBuffer tempBuffer = new StringBuffer();
                                String attType = "", attName = "", attValue = "";
                                int attIndex = 0;
                                // An entry is complete once value, name and type are all
                                // non-empty. The index counts value tokens, giving 1 for the first
                                // entry and 2 for the second. Each entry is written as index,
                                // marker, value, 0x1D, name, 0x1D, type, 0x1E, and the three
                                // holders are then reset.
                                do {
                                    strXMLData = responseXML.elementAt(++i).toString();
                                    if (strXMLData.equals("")) {
                                        attValue = responseXML.elementAt(++i).toString();
                                        attIndex++;
                                    } else if (strXMLData.equals("")) {
                                        attName = responseXML.elementAt(++i).toString();
                                    } else if (strXMLData.equals("")) {
                                        attType = responseXML.elementAt(++i).toString();
                                    }
                                    if (attValue.length() > 0 && attName.length() > 0
                                            && attType.length() > 0) {
                                        tempBuffer.append(attIndex);
                                        tempBuffer.append("");
                                        tempBuffer.append(attValue);
                                        tempBuffer.append((char) 0x1D);
                                        tempBuffer.append(attName);
                                        tempBuffer.append((char) 0x1D);
                                        tempBuffer.append(attType);
                                        tempBuffer.append((char) 0x1E);
                                        attValue = "";
                                        attName = "";
                                        attType = "";
                                    }
                                } while (!strXMLData.equals(""));
                                // trim removes every character at or below U+0020, which includes
                                // the final 0x1E separator, so the stored list has no trailing
                                // record separator.
                                strXMLData = tempBuffer.toString().trim();
                                if (strXMLData.length() > 0)
                                    mailItems[iDataPos].setAttachments(strXMLData);
                            } else if (strXMLData.equals("")) {
                                String fileName = "";
                                fileName = responseXML.elementAt(++i).toString().replaceAll("\r", "");
                                mailItems[iDataPos].setBody(fileName);
                            } else if (strXMLData.equals("")) {
                                mailItems[iDataPos].setMessageClass(responseXML.elementAt(++i).toString());
                            } else if (strXMLData.equals("")) {
                                // A non-numeric body type or importance throws; the outer catch
                                // then ends the walk and returns the array as filled so far.
                                mailItems[iDataPos].setBodyType(Integer.parseInt(responseXML.elementAt(++i).toString()));
                            } else if (strXMLData.equals("")) {
                                mailItems[iDataPos].setImportance(Integer.parseInt(responseXML.elementAt(++i).toString()));
                            }
                            // Moves past the last consumed token; reading continues with the next
                            // field tag unless that token is the record terminator.
                            i++;
                            if (!responseXML.elementAt(i).toString().equals("") && i < dataCount)
                                continue;
                        }
                    }
                    // At a record boundary, the walk goes on to the next record while slots remain
                    // and the token is not the list terminator; otherwise the array is returned.
                    if (iDataPos < iEndPos && !responseXML.elementAt(i).toString().equals("")) {
                        i++;
                        break;
                    }
                    return mailItems;
                }
            }
            return mailItems;
        } catch (java.lang.Exception e) {
        }
        return mailItems;
    }

    /**
     * Applies one sync batch to the local mail table. It strips the leading header tokens, checks
     * the collection header, then walks commands: added entries become MailItem rows, changed
     * entries update flag columns, and deleted entries remove rows and attachments. It returns
     * true only when an added entry fails to parse or store; a rejected header, a completed walk
     * and any outer failure all return false. It is synchronized because the shared instance keeps
     * its working state in fields.
     */
    public final synchronized boolean syncMessages(Context context, Account account,
            Vector vXML, String sFolder, Handler timeoutHandler) {
        EmailDatabase emailHandler = new EmailDatabase(context);
        try {
            // Removes 3 or 5 tokens from the caller's own vector depending on the protocol
            // version. A non-numeric version or a shorter vector throws, and the outer catch
            // returns false before AppState is locked.
            if (Double.parseDouble(account.getProtocolVersion()) > Double.parseDouble("")) {
                for (int i = 0; i < 3; i++)
                    vXML.removeElementAt(0);
            } else {
                for (int i = 0; i < 5; i++)
                    vXML.removeElementAt(0);
            }

            // endTagAdd closes an added entry. endTagC marks a body with a value and endTagD an
            // empty body. endTagA, endTagB and endTagD also stop the attachment scan.
            String endTagAdd;
            if (!account.getProtocolVersion().equals("")) {
                endTagA = "";
                endTagD = "";
                endTagB = "";
                endTagC = "";
                endTagAdd = "";
            } else {
                endTagA = "";
                endTagC = "";
                endTagD = "";
                endTagB = "";
                endTagAdd = "";
            }

            try {
                // The lock is taken inside this try, so the finally below unlocks it on every
                // exit, early returns included.
                AppState.lock();
                // After stripping, token 0, token 2 and token 4 must be the expected header tags,
                // and token 3 is the collection id; any mismatch returns false.
                if (!((String) vXML.elementAt(0)).toString().equals("")
                        || !((String) vXML.elementAt(2)).toString().equals(""))
                    return false;
                xmlData = ((String) vXML.elementAt(3)).toString();
                if (!((String) vXML.elementAt(4)).toString().equals(""))
                    return false;
                // The first command sits at index 6, or at 7 or 8 when index 6 holds one of two
                // wrapper tags.
                int iPos = 6;
                if (((String) vXML.elementAt(6)).toString().equals(""))
                    iPos = 8;
                else if (((String) vXML.elementAt(6)).toString().equals(""))
                    iPos = 7;
                int dataCount = vXML.size();

                // Each pass handles one command starting at iPos. Each branch leaves iPos on the
                // last token it consumed, or one before a stop tag, so the iPos++ at the bottom
                // lands on the next command.
                while (iPos < dataCount) {
                    try {
                        currentTag = "";
                        currentTag = ((String) vXML.elementAt(iPos)).toString();
                        if (currentTag.equals("")) {
                            // new mail: collect its fields until the end tag
                            try {
                                // Every added entry gets a new MailItem tagged with the header's
                                // collection id, and the per-entry scratch fields are cleared.
                                mailItem = new MailItem();
                                mailItem.setCollectionId(xmlData);
                                bodyText = "";
                                messageId = "";
                                serverId = "";
                                fileName = "";
                                mimeType = "";
                                contentType = "";
                                folderName = "";
                                fromAddress = "";
                                ccAddress = "";
                                location = "";
                                readFlag = "";
                                serverTime = "";

                                // Each recognised tag that has a value consumes it with ++iPos;
                                // the loop ends when endOfItem is set and otherwise moves to the
                                // next token.
                                boolean endOfItem = false;
                                while (true) {
                                    String strTag = ((String) vXML.elementAt(iPos)).toString();
                                    if (strTag.equals(endTagAdd)) {
                                        endOfItem = true;
                                    } else if (strTag.equals("")) {
                                        messageId = ((String) vXML.elementAt(++iPos)).toString();
                                        mailItem.setServerId(messageId);
                                    } else if (strTag.equals("")) {
                                        // tag without a value of its own
                                    } else if (strTag.equals("")) {
                                        mailItem.setTo(((String) vXML.elementAt(++iPos)).toString());
                                    } else if (strTag.equals("")) {
                                        mailItem.setCc(((String) vXML.elementAt(++iPos)).toString());
                                    } else if (strTag.equals("")) {
                                        mailItem.setFrom(((String) vXML.elementAt(++iPos)).toString());
                                    } else if (strTag.equals("")) {
                                        mailItem.setSubject(((String) vXML.elementAt(++iPos)).toString());
                                    } else if (strTag.equals("")) {
                                        // The date is read by fixed character positions: year from
                                        // 0 to 3 and month from 5 to 6, minus 1 because Calendar
                                        // months start at 0. Day, hour, minute and second come
                                        // from the pairs at 8, 11, 14 and 17. Milliseconds run
                                        // from 20 up to, but not including, the last character. A
                                        // shorter value throws, and the entry's catch returns
                                        // true.
                                        String strDate = ((String) vXML.elementAt(++iPos)).toString();
                                        Calendar calendar = Calendar.getInstance();
                                        calendar.setTimeZone(TimeZone.getTimeZone(""));
                                        calendar.set(Calendar.YEAR, Integer.parseInt(strDate.substring(0, 4)));
                                        calendar.set(Calendar.MONTH, Integer.parseInt(strDate.substring(5, 7)) - 1);
                                        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(strDate.substring(8, 10)));
                                        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(strDate.substring(11, 13)));
                                        calendar.set(Calendar.MINUTE, Integer.parseInt(strDate.substring(14, 16)));
                                        calendar.set(Calendar.SECOND, Integer.parseInt(strDate.substring(17, 19)));
                                        calendar.set(Calendar.MILLISECOND,
                                                Integer.parseInt(strDate.substring(20, strDate.length() - 1)));
                                        long timeInMillis = calendar.getTimeInMillis();
                                        mailItem.setDateReceived(timeInMillis);
                                    } else if (strTag.equals("")) {
                                        // Importance is parsed after trimming; the raw value is
                                        // also kept in serverTime.
                                        serverTime = ((String) vXML.elementAt(++iPos)).toString();
                                        mailItem.setImportance(Integer.parseInt(((String) vXML.elementAt(iPos))
                                                .toString().trim()));
                                    } else if (strTag.equals("")) {
                                        fromAddress = ((String) vXML.elementAt(++iPos)).toString();
                                        mailItem.setRead(((String) vXML.elementAt(iPos)).toString());
                                    } else if (strTag.equals("")) {
                                        // The size text is kept as sent; a value that is not an
                                        // integer stores size 0 instead of failing the entry.
                                        mailItem.setSizeText(((String) vXML.elementAt(++iPos)).toString());
                                        try {
                                            mailItem.setSize(Integer.parseInt(((String) vXML.elementAt(iPos)).toString()));
                                        } catch (NumberFormatException e) {
                                            mailItem.setSize(0);
                                        }
                                    } else if (strTag.equals("")) {
                                        // This second size tag advances first and then reads; a
                                        // non-integer value also falls back to size 0, after the
                                        // size text has been set.
                                        iPos++;
                                        try {
                                            mailItem.setSizeText(((String) vXML.elementAt(iPos)).toString());
                                            mailItem.setSize(Integer.parseInt(((String) vXML.elementAt(iPos)).toString()));
                                        } catch (NumberFormatException e) {
                                            mailItem.setSize(0);
                                        }
                                    } else if (strTag.equals("") || strTag.equals("")) {
                                        mailItem.setDisplayTo(((String) vXML.elementAt(++iPos)).toString());
                                    } else if (!strTag.equals("")) {
                                        if (strTag.equals(endTagC)) {
                                            String strBody = ((String) vXML.elementAt(++iPos)).toString()
                                                    .replaceAll("\r", "");
                                            mailItem.setBody(strBody);
                                        } else if (strTag.equals(endTagD)) {
                                            mailItem.setBody("");
                                        } else if (strTag.equals("")) {
                                            // After the message class, the entry ends unless a
                                            // next token exists and is none of the four tags that
                                            // may follow it.
                                            mailItem.setMessageClass(((String) vXML.elementAt(++iPos)).toString());
                                            if (!(iPos + 1 < dataCount
                                                    && !((String) vXML.elementAt(iPos + 1)).toString().equals("")
                                                    && !((String) vXML.elementAt(iPos + 1)).toString().equals("")
                                                    && !((String) vXML.elementAt(iPos + 1)).toString().equals("")
                                                    && !((String) vXML.elementAt(iPos + 1)).toString().equals("")))
                                                endOfItem = true;
                                        } else if (!strTag.equals("") && !strTag.equals("")) {
                                            // This tag's value is skipped without being stored.
                                            if (strTag.equals("")) {
                                                iPos++;
                                            } else if (strTag.equals("")) {
                                                mailItem.setAllDayEvent(((String) vXML.elementAt(++iPos)).toString());
                                            } else if (strTag.equals("")) {
                                                mailItem.setStartTime(((String) vXML.elementAt(++iPos)).toString());
                                            } else if (strTag.equals("")) {
                                                mailItem.setEndTime(((String) vXML.elementAt(++iPos)).toString());
                                            } else if (strTag.equals("")) {
                                                mailItem.setInstanceType(((String) vXML.elementAt(++iPos)).toString());
                                            } else if (strTag.equals("")) {
                                                mailItem.setLocation(((String) vXML.elementAt(++iPos)).toString());
                                            } else if (strTag.equals("")) {
                                                mailItem.setOrganizer(((String) vXML.elementAt(++iPos)).toString());
                                            } else if (strTag.equals("")) {
                                                mailItem.setRecurrenceId(((String) vXML.elementAt(++iPos)).toString());
                                            } else if (strTag.equals("")) {
                                                mailItem.setReminder(((String) vXML.elementAt(++iPos)).toString());
                                            } else if (strTag.equals("")) {
                                                mailItem.setResponseRequested(((String) vXML.elementAt(++iPos)).toString());
                                            } else if (strTag.equals("")) {
                                                mailItem.setRecurrenceType(((String) vXML.elementAt(++iPos)).toString());
                                            } else if (strTag.equals("")) {
                                                mailItem.setRecurrenceInterval(((String) vXML.elementAt(++iPos)).toString());
                                            } else if (strTag.equals("")) {
                                                mailItem.setRecurrenceUntil(((String) vXML.elementAt(++iPos)).toString());
                                            } else if (strTag.equals("")) {
                                                mailItem.setRecurrenceOccurrences(((String) vXML.elementAt(++iPos)).toString());
                                            } else if (strTag.equals("")) {
                                                mailItem.setRecurrenceWeekOfMonth(((String) vXML.elementAt(++iPos)).toString());
                                            } else if (strTag.equals("")) {
                                                mailItem.setRecurrenceDayOfMonth(((String) vXML.elementAt(++iPos)).toString());
                                            } else if (strTag.equals("")) {
                                                mailItem.setRecurrenceDayOfWeek(((String) vXML.elementAt(++iPos)).toString());
                                            } else if (strTag.equals("")) {
                                                mailItem.setRecurrenceMonthOfYear(((String) vXML.elementAt(++iPos)).toString());
                                            } else if (strTag.equals("")) {
                                                mailItem.setSensitivity(((String) vXML.elementAt(++iPos)).toString());
                                            } else if (strTag.equals("")) {
                                                mailItem.setBusyStatus(((String) vXML.elementAt(++iPos)).toString());
                                            } else if (strTag.equals("")) {
                                                mailItem.setTimeZone(((String) vXML.elementAt(++iPos)).toString());
                                            } else if (strTag.equals("")) {
                                                mailItem.setMeetingUid(((String) vXML.elementAt(++iPos)).toString());
                                            } else if (strTag.equals("")) {
                                                // A non-numeric body type throws, and the entry's
                                                // catch returns true, ending the whole sync.
                                                mailItem.setBodyType(Integer.parseInt(((String) vXML.elementAt(++iPos))
                                                        .toString()));
                                            }
                                        }
                                    } else {
                                        // attachments: index, then three values per entry
                                        if (buffer != null)
                                            buffer = null;
                                        // Value tokens advance the attachment index. Two pairs of
                                        // tags supply the name and the type, and a complete triple
                                        // is appended in the same index, value, 0x1D, name, 0x1D,
                                        // type, 0x1E layout.
                                        buffer = new StringBuffer();
                                        int attIndex = 0;
                                        String attValue = "";
                                        String attName = "";
                                        String attType = "";
                                        while (true) {
                                            iPos++;
                                            String strAttTag = ((String) vXML.elementAt(iPos)).toString();
                                            if (strAttTag.equals("")) {
                                                iPos++;
                                                attIndex++;
                                                attValue = ((String) vXML.elementAt(iPos)).toString();
                                            } else if (strAttTag.equals("")) {
                                                attType = ((String) vXML.elementAt(++iPos)).toString();
                                            } else if (strAttTag.equals("")) {
                                                attName = ((String) vXML.elementAt(++iPos)).toString();
                                            } else if (strAttTag.equals("")) {
                                                attName = ((String) vXML.elementAt(++iPos)).toString();
                                            } else if (strAttTag.equals("")) {
                                                attType = ((String) vXML.elementAt(++iPos)).toString();
                                            }
                                            if (attValue.length() > 0 && attName.length() > 0
                                                    && attType.length() > 0) {
                                                buffer.append(attIndex);
                                                buffer.append("");
                                                buffer.append(attValue);
                                                buffer.append((char) 0x1D);
                                                buffer.append(attName);
                                                buffer.append((char) 0x1D);
                                                buffer.append(attType);
                                                buffer.append((char) 0x1E);
                                                attValue = "";
                                                attName = "";
                                                attType = "";
                                            }
                                            // Scanning continues while more tokens remain and the
                                            // current token is none of the stop tags.
                                            if (iPos + 1 < dataCount
                                                    && !((String) vXML.elementAt(iPos)).toString().equals(endTagA)
                                                    && !((String) vXML.elementAt(iPos)).toString().equals(endTagB)
                                                    && !((String) vXML.elementAt(iPos)).toString().equals(endTagD)
                                                    && !((String) vXML.elementAt(iPos)).toString().equals("")
                                                    && !((String) vXML.elementAt(iPos)).toString().equals("")
                                                    && !((String) vXML.elementAt(iPos)).toString().equals("")
                                                    && !((String) vXML.elementAt(iPos)).toString().equals(""))
                                                continue;
                                            // The list is stored untrimmed, so here the trailing
                                            // 0x1E separator stays in place.
                                            mailItem.setAttachments(buffer.toString());
                                            // When the scan stopped on an end tag, stepping back
                                            // lets the loop's iPos++ land on it again, so the
                                            // entry loop still sees that tag.
                                            if (((String) vXML.elementAt(iPos)).toString().equals(endTagA)
                                                    || ((String) vXML.elementAt(iPos)).toString().equals(endTagB)
                                                    || ((String) vXML.elementAt(iPos)).toString().equals(endTagD))
                                                iPos--;
                                            // If the current token is none of the four follow-on
                                            // tags, the scan ends and the entry continues when
                                            // more tokens remain, otherwise the entry closes. In
                                            // the other case iPos steps back and the entry closes.
                                            if (!((String) vXML.elementAt(iPos)).toString().equals("")
                                                    && !((String) vXML.elementAt(iPos)).toString().equals("")
                                                    && !((String) vXML.elementAt(iPos)).toString().equals("")
                                                    && !((String) vXML.elementAt(iPos)).toString().equals("")) {
                                                if (iPos + 1 < dataCount)
                                                    break;
                                                endOfItem = true;
                                                break;
                                            }
                                            iPos--;
                                            endOfItem = true;
                                            break;
                                        }
                                    }
                                    if (endOfItem)
                                        break;
                                    iPos++;
                                }

                                // The handler receives an empty message with code 6 once per added
                                // entry; a null handler skips this.
                                progressCount++;
                                if (timeoutHandler != null)
                                    timeoutHandler.sendEmptyMessage(6);
                                if (sFolder.trim().equals(""))
                                    mailItem.setFolderType("");
                                else
                                    mailItem.setFolderType("");
                                // When ping is enabled for the account, or its sync flag is set,
                                // and the account's PingManager has a pending list, the item is
                                // also queued there before the insert.
                                if (((PingManager.accountPingEnabled.get(account.getId()) != null
                                        && ((Boolean) PingManager.accountPingEnabled.get(account.getId()))
                                                .booleanValue()) == Boolean.TRUE.booleanValue()
                                        || SyncScheduler.syncFlags.get(account.getId()) != null
                                        && SyncScheduler.syncFlags.get(account.getId()) == Boolean.TRUE)
                                        && PingManager.getManager(account.getId()).pendingItems != null)
                                    PingManager.getManager(account.getId()).pendingItems.add(mailItem);
                                // Insert happens when no row with this server id exists in the
                                // account's table, or whenever the trimmed folder name differs
                                // from the compared literal, in which case existing rows are not
                                // checked.
                                if (emailHandler.countRows("" + HashUtil.hashOf(account.getId()), "",
                                        mailItem.getServerId()) == 0
                                        || !sFolder.trim().equals(""))
                                    emailHandler.insertMail("" + HashUtil.hashOf(account.getId()), mailItem);
                                if (mailItem != null)
                                    mailItem = null;
                            } catch (Exception e) {
                                // Any failure while parsing or storing an added entry stops the
                                // whole batch with true; both finally blocks still run, so the
                                // lock is released and the database closed.
                                e.printStackTrace();
                                return true;
                            }
                        } else if (currentTag.equals("")) {
                            // changed mail: read the new flag values
                            iPos++;
                            // Reads the message id and two flag values until a stop tag or the end
                            // of the list; values from a previous change are cleared first.
                            toAddress = "";
                            fromAddress = "";
                            try {
                                while (true) {
                                    String strTag = ((String) vXML.elementAt(iPos)).toString();
                                    if (strTag.equals("") || strTag.equals("") || strTag.equals(""))
                                        break;
                                    // The iPos bound is tested only after elementAt has run, so
                                    // running off the end surfaces as
                                    // ArrayIndexOutOfBoundsException, which the catch below
                                    // absorbs.
                                    if (strTag.equals("") || iPos >= dataCount)
                                        break;
                                    if (strTag.equals("")) {
                                        messageId = ((String) vXML.elementAt(++iPos)).toString();
                                    } else if (strTag.equals("")) {
                                        fromAddress = ((String) vXML.elementAt(++iPos)).toString();
                                    } else if (strTag.equals("")) {
                                        toAddress = ((String) vXML.elementAt(++iPos)).toString();
                                    } else if (strTag.equals("")) {
                                        toAddress = "";
                                    }
                                    iPos++;
                                }
                            } catch (ArrayIndexOutOfBoundsException e) {
                                // the list ended inside the change block
                            }
                            // Stepping back makes the stop tag the next command that the outer
                            // loop handles.
                            iPos--;
                            // When the stored row already has a non-blank value in a flag column,
                            // the matching pending value is replaced by a literal before the
                            // update. The cursor is closed whether or not a row matched.
                            Cursor cursor = emailHandler.selectByEquals("" + HashUtil.hashOf(account.getId()), "", messageId);
                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                if (cursor.getString(cursor.getColumnIndexOrThrow("")) != null) {
                                    if (cursor.getString(cursor.getColumnIndexOrThrow("")).trim().length() > 0)
                                        fromAddress = "";
                                }
                                if (cursor.getString(cursor.getColumnIndexOrThrow("")) != null) {
                                    if (cursor.getString(cursor.getColumnIndexOrThrow("")).trim().length() > 0)
                                        toAddress = "";
                                }
                            }
                            cursor.close();
                            // The columns written follow from which pending values are non-blank:
                            // both give a two-column update, one gives a single-column update, and
                            // neither gives no update.
                            if (toAddress.trim().length() > 0 && fromAddress.trim().length() > 0) {
                                namesArray = new String[2];
                                valuesArray = new String[2];
                                namesArray[0] = "";
                                namesArray[1] = "";
                                valuesArray[0] = fromAddress;
                                valuesArray[1] = toAddress;
                                emailHandler.updateWhereInTransaction("", messageId, "" + HashUtil.hashOf(account.getId()),
                                        namesArray, valuesArray);
                            } else if (fromAddress.trim().length() > 0) {
                                namesArray = new String[1];
                                valuesArray = new String[1];
                                namesArray[0] = "";
                                valuesArray[0] = fromAddress;
                                emailHandler.updateWhereInTransaction("", messageId, "" + HashUtil.hashOf(account.getId()),
                                        namesArray, valuesArray);
                            } else if (toAddress.trim().length() > 0) {
                                namesArray = new String[1];
                                valuesArray = new String[1];
                                namesArray[0] = "";
                                valuesArray[0] = toAddress;
                                emailHandler.updateWhereInTransaction("", messageId, "" + HashUtil.hashOf(account.getId()),
                                        namesArray, valuesArray);
                            }
                        } else if (currentTag.equals("") || currentTag.equals("")) {
                            // deleted mail: remove it and its attachments
                            iPos += 2;
                            // The message id is two tokens after the delete tag. The row is
                            // updated, replaced and counted, updated again if it still exists, and
                            // its attachment files are removed through AttachmentProvider.
                            messageId = ((String) vXML.elementAt(iPos)).toString();
                            emailHandler.updateRows("" + HashUtil.hashOf(account.getId()), "", messageId);
                            emailHandler.replaceRows("" + HashUtil.hashOf(account.getId()), "", messageId, "", "");
                            if (emailHandler.countRows("" + HashUtil.hashOf(account.getId()), "", messageId) > 0)
                                emailHandler.updateRows("" + HashUtil.hashOf(account.getId()), "", messageId);
                            AttachmentProvider.deleteAttachments(context, messageId);
                            bodyText = "";
                            messageId = "";
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        // An index failure inside one command clears the scratch fields and lets
                        // the walk go on with the next token instead of ending the batch.
                        bodyText = "";
                        messageId = "";
                        serverId = "";
                        fileName = "";
                        mimeType = "";
                        contentType = "";
                        folderName = "";
                        fromAddress = "";
                        ccAddress = "";
                        toAddress = "";
                        fromAddress = "";
                        e.printStackTrace();
                    } catch (Exception e) {
                        // Other failures for a single command are printed and skipped, so later
                        // commands are still applied.
                        e.printStackTrace();
                    }
                    iPos++;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } finally {
                // Clears every scratch field and releases AppState on every exit from the locked
                // section.
                sourceBuffer = null;
                messageId = null;
                serverId = null;
                fileName = null;
                mimeType = null;
                contentType = null;
                folderName = null;
                fromAddress = null;
                ccAddress = null;
                bodyText = null;
                importance = null;
                location = null;
                buffer = null;
                sender = null;
                recipient = null;
                timestamp = null;
                dateText = null;
                flagValue = null;
                size = null;
                status = null;
                priority = null;
                category = null;
                threadId = null;
                conversationId = null;
                readFlag = null;
                serverTime = null;
                currentTag = null;
                xmlData = null;
                namesArray = null;
                valuesArray = null;
                if (mailItem != null)
                    mailItem = null;
                endTagA = null;
                endTagB = null;
                endTagC = null;
                endTagD = null;
                AppState.unlock();
            }
            // Reached after the command walk completes, so a false result does not by itself tell
            // a completed sync from a rejected header.
            return false;
        } catch (Exception e) {
            // Covers failures before the lock, such as a bad protocol version or a short vector;
            // they are printed and reported as false.
            e.printStackTrace();
            return false;
        } finally {
            // The email database helper is closed on every path, including the early returns
            // inside the locked section.
            emailHandler.close();
        }
    }
}
