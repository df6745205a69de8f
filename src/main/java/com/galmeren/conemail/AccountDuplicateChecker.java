package com.galmeren.conemail;

import android.content.Context;

import com.galmeren.conemail.provider.EmailContent;

import java.net.URI;

/**
 * Finds a stored account that already reads the same mailbox.
 */
public final class AccountDuplicateChecker {

	private AccountDuplicateChecker() {
	}

	/**
	 * The display name of a stored account, other than the one of excludeId, whose incoming server
	 * is host (ignoring case) with the login username; null if there is none.
	 */
	public static String findDuplicateAccount(Context context, long excludeId, String host, String username) {
		for (EmailContent.Account account : EmailContent.Account.findAll(context)) {
			try {
				if (account.id != excludeId && host.equalsIgnoreCase(new URI(account.getStoreUri(context)).getHost())
						&& username.equals(account.getUsername()))
					return account.getDisplayName() != null ? account.getDisplayName() : account.getEmailAddress();
			} catch (Exception e) {
				// an account without a readable store URI matches nothing
			}
		}
		return null;
	}
}
