package com.galmeren.eas.sync;

import com.galmeren.eas.sorting.ObjectComparator;

/**
 * Orders MailItems by subject, ignoring case; a missing subject sorts as empty. The mail lists
 * sort by subject in memory because the stored subjects may be encrypted.
 */
public final class SubjectComparator implements ObjectComparator {

	@Override
	public int compare(final Object a, final Object b) {
		return subject(a).compareToIgnoreCase(subject(b));
	}

	private static String subject(final Object mail) {
		String subject = mail == null ? null : ((MailItem) mail).getSubject();
		return subject == null ? "" : subject;
	}
}
