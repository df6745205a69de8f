/*
 * Mutable holder of one mail's fields, filled by sync and compose code through setters and read
 * back through getters. Every String field starts as "" and every number as 0, so a getter returns
 * null only if a setter was given null. Many accessor names share one field, for example
 * getServerId, getMailId and getMessageId, so a write through any alias is seen through all of
 * them and the last write wins. No setter checks its value; only setFlag(String) parses and
 * setStatus(short) converts.
 */
package com.galmeren.eas.sync;

/**
 * One mail as synced, stored in DB_EAS_EMAIL or composed. Several names stand for one value
 * (getServerId = getMailId, getLocalId = getId, getReadFlag = getReadStatus, ...).
 */
public final class MailItem {

    /** Server id of the mail (MAILID column). */
    private String mailId = "";
    /** Local row id (ID column) of drafts and outbox mails. */
    private String id = "";
    private String syncKey = "";
    private String from = "";
    private String to = "";
    private String cc = "";
    private String bcc = "";
    private String subject = "";
    /** Body as received or typed; may hold HTML. */
    private String body = "";
    /** Rest of the body (BODY_MORE column); the calendar text of invitations. */
    private String bodyMore = "";
    /** Body fetched on demand from the server. */
    private String fetchedBody = "";
    /**
     * Kept apart from body; setBody and setTextBody leave plainText and quotedText as they were.
     */
    private String plainText = "";
    private String quotedText = "";
    /** "1" read, "0" unread. */
    private String readStatus = "";
    /**
     * Read through getAttachmentDetails or getAttDetails and written through setAttachmentDetails
     * or setAttachments; all four reach this one string.
     */
    private String attachmentDetails = "";
    private String parentId = "";
    /** EAS message class. */
    private String mailClass = "";
    /**
     * Held as text rather than a boolean, so callers compare strings; it stays "" until a setter
     * runs.
     */
    private String truncated = "";
    private String uid = "";
    private String allDayEvent = "";
    private String startTime = "";
    private String endTime = "";
    private String instanceType = "";
    private String location = "";
    private String organizer = "";
    private String responseRequested = "";
    private String sensitivity = "";
    private String busyStatus = "";
    private String timeZone = "";
    /** Meeting uid of an invitation. */
    private String globalObjId = "";
    private String reminder = "";
    private String collectionId = "";
    private String dsKey = "";
    private String recurrenceType = "";
    private String recurrenceInterval = "";
    private String recurrenceOccurrences = "";
    private String recurrenceDayOfWeek = "";
    private String recurrenceDayOfMonth = "";
    private String recurrenceWeekOfMonth = "";
    private String recurrenceMonthOfYear = "";
    private String recurrenceUntil = "";
    private String recurrenceId = "";
    private String signature = "";
    /** Folder: 'Inbox'/'SFolders' for synced mails, tab_personal_* for local ones. */
    private String folderName = "";
    private String category = "";
    private String command = "";
    /** Attachment file name. */
    private String fileName = "";
    /**
     * Separate from fileName; setting one of the two never changes the other.
     */
    private String attachmentName = "";
    private String attachmentUri = "";
    /** Received date text of a search result. */
    private String receivedDate = "";
    private String displayTo = "";
    private String sizeText = "";
    private String status = "";
    /** Received or sent time in milliseconds. */
    private long date;
    /** Follow-up flag: 0 none, 1 complete, 2 flagged. */
    private int flag;
    /** Importance: 0 low, 1 normal, 2 high; compose keeps its draft state here. */
    private int priority;
    /** Non-zero for a mail found by a server search (sent with LongId). */
    private int fromSearch;
    private int plainCheck;
    /**
     * Written by setMailSize or setSize; both replace the same count.
     */
    private int mailSize;
    private int bodyType;
    /** Compose type: 0 reply, 1 reply all, 2 forward. */
    private short typeOfSend;

    /**
     * The three getters below return the same server id, and setMailId, setServerId and
     * setFetchedServerId all overwrite it.
     */
    public String getMailId() { return mailId; }
    public String getServerId() { return mailId; }
    public String getMessageId() { return mailId; }
    public void setMailId(String mailId) { this.mailId = mailId; }
    public void setServerId(String mailId) { this.mailId = mailId; }
    public void setFetchedServerId(String mailId) { this.mailId = mailId; }
    /**
     * getId, getLocalId, getItemId and getKey all return this local row id; setId and setLocalId
     * both replace it.
     */
    public String getId() { return id; }
    public String getLocalId() { return id; }
    public String getItemId() { return id; }
    public String getKey() { return id; }
    public void setId(String id) { this.id = id; }
    public void setLocalId(String id) { this.id = id; }
    public String getSyncKey() { return syncKey; }
    public void setSyncKey(String syncKey) { this.syncKey = syncKey; }
    public String getFrom() { return from; }
    public void setFrom(String from) { this.from = from; }
    /**
     * update replaces only the sender; no other field is touched.
     */
    public void update(String from) { this.from = from; }
    public String getTo() { return to; }
    public void setTo(String to) { this.to = to; }
    public String getCc() { return cc; }
    public void setCc(String cc) { this.cc = cc; }
    public String getBcc() { return bcc; }
    public void setBcc(String bcc) { this.bcc = bcc; }
    public String getSubject() { return subject; }
    public void setSubject(String subject) { this.subject = subject; }
    /**
     * getBody, getHtmlBody, getTextBody and getHeader all return the same string, and no
     * HTML-to-text conversion happens here, so getTextBody on an HTML body returns the HTML.
     */
    public String getBody() { return body; }
    public String getHtmlBody() { return body; }
    public String getTextBody() { return body; }
    public String getHeader() { return body; }
    public void setBody(String body) { this.body = body; }
    public void setTextBody(String body) { this.body = body; }
    /**
     * getCalendarBody returns the BODY_MORE text, whose setter in this class is setBodyMore.
     */
    public String getCalendarBody() { return bodyMore; }
    public void setBodyMore(String bodyMore) { this.bodyMore = bodyMore; }
    /**
     * fetchedBody is a separate field: setting it leaves body as it was, and getRawBody returns
     * this same value.
     */
    public String getFetchedBody() { return fetchedBody; }
    public String getRawBody() { return fetchedBody; }
    public void setFetchedBody(String fetchedBody) { this.fetchedBody = fetchedBody; }
    public String getPlainText() { return plainText; }
    public void setPlainText(String plainText) { this.plainText = plainText; }
    public String getQuotedText() { return quotedText; }
    public void setQuotedText(String quotedText) { this.quotedText = quotedText; }
    /**
     * Kept as text; nothing here restricts it to "1" or "0", so any string passed in is returned
     * unchanged.
     */
    public String getReadStatus() { return readStatus; }
    public String getReadFlag() { return readStatus; }
    public void setReadStatus(String readStatus) { this.readStatus = readStatus; }
    public void setRead(String readStatus) { this.readStatus = readStatus; }
    public String getAttachmentDetails() { return attachmentDetails; }
    public String getAttDetails() { return attachmentDetails; }
    public void setAttachmentDetails(String attachmentDetails) { this.attachmentDetails = attachmentDetails; }
    public void setAttachments(String attachmentDetails) { this.attachmentDetails = attachmentDetails; }
    public String getParentId() { return parentId; }
    public void setParentId(String parentId) { this.parentId = parentId; }
    public String getMailClass() { return mailClass; }
    public String getMessageClass() { return mailClass; }
    public void setMailClass(String mailClass) { this.mailClass = mailClass; }
    public void setMessageClass(String mailClass) { this.mailClass = mailClass; }
    public String getTruncated() { return truncated; }
    public void setTruncated(String truncated) { this.truncated = truncated; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getAllDayEvent() { return allDayEvent; }
    public void setAllDayEvent(String allDayEvent) { this.allDayEvent = allDayEvent; }
    public String getStartTime() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime; }
    public String getEndTime() { return endTime; }
    public void setEndTime(String endTime) { this.endTime = endTime; }
    public String getInstanceType() { return instanceType; }
    public void setInstanceType(String instanceType) { this.instanceType = instanceType; }
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    public String getOrganizer() { return organizer; }
    public void setOrganizer(String organizer) { this.organizer = organizer; }
    public String getResponseRequested() { return responseRequested; }
    public void setResponseRequested(String responseRequested) { this.responseRequested = responseRequested; }
    public String getSensitivity() { return sensitivity; }
    public void setSensitivity(String sensitivity) { this.sensitivity = sensitivity; }
    public String getBusyStatus() { return busyStatus; }
    public void setBusyStatus(String busyStatus) { this.busyStatus = busyStatus; }
    public String getTimeZone() { return timeZone; }
    /**
     * getTimeZone and getTimezone return the same field, and both setters below overwrite it.
     */
    public String getTimezone() { return timeZone; }
    public void setTimeZone(String timeZone) { this.timeZone = timeZone; }
    public void setTimezone(String timeZone) { this.timeZone = timeZone; }
    public String getGlobalObjId() { return globalObjId; }
    public String getMeetingUid() { return globalObjId; }
    public void setGlobalObjId(String globalObjId) { this.globalObjId = globalObjId; }
    public void setMeetingUid(String globalObjId) { this.globalObjId = globalObjId; }
    public String getReminder() { return reminder; }
    public void setReminder(String reminder) { this.reminder = reminder; }
    public String getCollectionId() { return collectionId; }
    public void setCollectionId(String collectionId) { this.collectionId = collectionId; }
    public String getDsKey() { return dsKey; }
    public void setDsKey(String dsKey) { this.dsKey = dsKey; }
    public String getRecursiveType() { return recurrenceType; }
    public String getRecurrenceType() { return recurrenceType; }
    public void setRecursiveType(String recurrenceType) { this.recurrenceType = recurrenceType; }
    public void setRecurrenceType(String recurrenceType) { this.recurrenceType = recurrenceType; }
    public String getRecursiveInterval() { return recurrenceInterval; }
    public String getRecurrenceInterval() { return recurrenceInterval; }
    public void setRecursiveInterval(String recurrenceInterval) { this.recurrenceInterval = recurrenceInterval; }
    public void setRecurrenceInterval(String recurrenceInterval) { this.recurrenceInterval = recurrenceInterval; }
    public String getRecursiveOccur() { return recurrenceOccurrences; }
    public String getRecurrenceOccurrences() { return recurrenceOccurrences; }
    public void setRecursiveOccur(String recurrenceOccurrences) { this.recurrenceOccurrences = recurrenceOccurrences; }
    public void setRecurrenceOccurrences(String recurrenceOccurrences) { this.recurrenceOccurrences = recurrenceOccurrences; }
    public String getRecursiveDayWeek() { return recurrenceDayOfWeek; }
    public String getRecurrenceDayOfWeek() { return recurrenceDayOfWeek; }
    public void setRecursiveDayWeek(String recurrenceDayOfWeek) { this.recurrenceDayOfWeek = recurrenceDayOfWeek; }
    public void setRecurrenceDayOfWeek(String recurrenceDayOfWeek) { this.recurrenceDayOfWeek = recurrenceDayOfWeek; }
    public String getRecursiveDayMonth() { return recurrenceDayOfMonth; }
    public String getRecurrenceDayOfMonth() { return recurrenceDayOfMonth; }
    public void setRecursiveDayMonth(String recurrenceDayOfMonth) { this.recurrenceDayOfMonth = recurrenceDayOfMonth; }
    public void setRecurrenceDayOfMonth(String recurrenceDayOfMonth) { this.recurrenceDayOfMonth = recurrenceDayOfMonth; }
    public String getRecursiveWeekMonth() { return recurrenceWeekOfMonth; }
    public String getRecurrenceWeekOfMonth() { return recurrenceWeekOfMonth; }
    public void setRecursiveWeekMonth(String recurrenceWeekOfMonth) { this.recurrenceWeekOfMonth = recurrenceWeekOfMonth; }
    public void setRecurrenceWeekOfMonth(String recurrenceWeekOfMonth) { this.recurrenceWeekOfMonth = recurrenceWeekOfMonth; }
    public String getRecursiveMonthYear() { return recurrenceMonthOfYear; }
    public String getRecurrenceMonthOfYear() { return recurrenceMonthOfYear; }
    public void setRecursiveMonthYear(String recurrenceMonthOfYear) { this.recurrenceMonthOfYear = recurrenceMonthOfYear; }
    public void setRecurrenceMonthOfYear(String recurrenceMonthOfYear) { this.recurrenceMonthOfYear = recurrenceMonthOfYear; }
    public String getRecursiveUntil() { return recurrenceUntil; }
    public String getRecurrenceUntil() { return recurrenceUntil; }
    public void setRecursiveUntil(String recurrenceUntil) { this.recurrenceUntil = recurrenceUntil; }
    public void setRecurrenceUntil(String recurrenceUntil) { this.recurrenceUntil = recurrenceUntil; }
    public void setRecurrenceId(String recurrenceId) { this.recurrenceId = recurrenceId; }
    public String getSignature() { return signature; }
    public void setSignature(String signature) { this.signature = signature; }
    /**
     * setFolderType writes the folder name field, so whatever it is given is what getFolderName
     * returns afterwards.
     */
    public String getFolderName() { return folderName; }
    public void setFolderName(String folderName) { this.folderName = folderName; }
    public void setFolderType(String folderName) { this.folderName = folderName; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public String getCommand() { return command; }
    public void setCommand(String command) { this.command = command; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public String getAttachmentName() { return attachmentName; }
    public void setAttachmentName(String attachmentName) { this.attachmentName = attachmentName; }
    public String getAttachmentUri() { return attachmentUri; }
    public void setAttachmentUri(String attachmentUri) { this.attachmentUri = attachmentUri; }
    /**
     * getSearchId returns the text stored by setReceivedDate; there is no separate search id
     * field.
     */
    public String getSearchId() { return receivedDate; }
    public void setReceivedDate(String receivedDate) { this.receivedDate = receivedDate; }
    public void setDisplayTo(String displayTo) { this.displayTo = displayTo; }
    public void setSizeText(String sizeText) { this.sizeText = sizeText; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    /**
     * The short is stored as its decimal text, so setStatus((short) 3) and setStatus("3") leave
     * getStatus returning the same "3".
     */
    public void setStatus(short status) { this.status = String.valueOf(status); }
    /**
     * The time in milliseconds is written by setDate, setDateReceived or setTimestamp, all
     * replacing the same value.
     */
    public long getDate() { return date; }
    public void setDate(long date) { this.date = date; }
    public void setDateReceived(long date) { this.date = date; }
    public void setTimestamp(long date) { this.date = date; }
    public int getFlag() { return flag; }
    public int getFlagState() { return flag; }
    public int getFlagStatus() { return flag; }
    public void setFlag(int flag) { this.flag = flag; }
    /**
     * Trims before parsing, so " 2 " becomes 2. Non-numeric text throws NumberFormatException and
     * null throws NullPointerException; in both cases flag keeps its old value.
     */
    public void setFlag(String flag) { this.flag = Integer.parseInt(flag.trim()); }
    public void setFlagState(int flag) { this.flag = flag; }
    /**
     * Importance and draft state share one int, so setDraftState overwrites the importance and
     * setImportance overwrites the draft state; after setImportance(2), getDraftState() returns 2.
     */
    public int getPriority() { return priority; }
    public int getImportance() { return priority; }
    public int getDraftState() { return priority; }
    public void setPriority(int priority) { this.priority = priority; }
    public void setImportance(int priority) { this.priority = priority; }
    public void setDraftState(int priority) { this.priority = priority; }
    public int getFromSearch() { return fromSearch; }
    public int getSearchFlag() { return fromSearch; }
    /**
     * getType returns the server-search marker, not the compose type or the body type.
     */
    public int getType() { return fromSearch; }
    public void setFromSearch(int fromSearch) { this.fromSearch = fromSearch; }
    public void setSearchFlag(int fromSearch) { this.fromSearch = fromSearch; }
    public int getPlainCheck() { return plainCheck; }
    public void setPlainCheck(int plainCheck) { this.plainCheck = plainCheck; }
    public int getMailSize() { return mailSize; }
    public void setMailSize(int mailSize) { this.mailSize = mailSize; }
    public void setSize(int mailSize) { this.mailSize = mailSize; }
    public int getBodyType() { return bodyType; }
    public void setBodyType(int bodyType) { this.bodyType = bodyType; }
    /**
     * getTypeOfSend, getSendType and getMessageType return the same short. Its default of 0 reads
     * as a reply under the field's encoding until a setter runs.
     */
    public short getTypeOfSend() { return typeOfSend; }
    public short getSendType() { return typeOfSend; }
    public short getMessageType() { return typeOfSend; }
    public void setTypeOfSend(short typeOfSend) { this.typeOfSend = typeOfSend; }
    public void setSendType(short typeOfSend) { this.typeOfSend = typeOfSend; }
}
