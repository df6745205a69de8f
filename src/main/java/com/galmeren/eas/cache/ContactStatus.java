package com.galmeren.eas.cache;

/**
 * Progress counters of contact loading and copying, read by the progress texts.
 */
public final class ContactStatus
{
	/** Contacts copied to the phone book so far (ContactSyncThread). */
	public static int storedCount = 0;
	/** Contacts loaded by ContactList. */
	public static int processedCount = 0;
	/** Contacts loaded by UniversalContacts. */
	public static int progressCount = 0;
}
