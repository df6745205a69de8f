package com.galmeren.eas.cache;

/**
 * Contacts of all accounts as loaded by UniversalContacts.
 */
public final class ContactStore
{
	public static Contact[] contacts = null;
}
