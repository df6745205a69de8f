package com.galmeren.conemail;

import android.content.Context;

import com.galmeren.conemail.activity.setup.ProviderInfo;
import com.galmeren.conemail.provider.EmailContent;

import java.net.URI;
import java.util.Locale;

/**
 * Server settings known from the accounts set up already: an account of the same domain gives
 * its servers, with its logins written as templates ($email, $user).
 */
public final class ProviderRegistry {

	private static ProviderRegistry instance;
	private final Context context;

	private ProviderRegistry(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized ProviderRegistry getInstance(Context context) {
		if (instance == null)
			instance = new ProviderRegistry(context);
		return instance;
	}

	/** The servers of a stored account of the domain, or null. */
	public ProviderInfo findProvider(String domain) {
		String suffix = "@" + domain.toLowerCase(Locale.US);
		for (EmailContent.Account account : EmailContent.Account.findAll(context)) {
			String email = account.getEmailAddress();
			if (email == null || !email.toLowerCase(Locale.US).endsWith(suffix))
				continue;
			try {
				URI incoming = new URI(account.getStoreUri(context));
				URI outgoing = new URI(account.getSenderUri(context));
				ProviderInfo provider = new ProviderInfo();
				provider.id = domain;
				provider.label = domain;
				provider.domain = domain;
				provider.incomingUri = new URI(incoming.getScheme(), null, incoming.getHost(), incoming.getPort(), null, null, null);
				provider.incomingUsernameTemplate = template(incoming, email);
				provider.outgoingUri = new URI(outgoing.getScheme(), null, outgoing.getHost(), outgoing.getPort(), null, null, null);
				provider.outgoingUsernameTemplate = template(outgoing, email);
				return provider;
			} catch (Exception e) {
				// an account without readable server URIs gives nothing
			}
		}
		return null;
	}

	/** The login of the URI as a template: "$email" for the address, "$user" for its local part. */
	private static String template(URI uri, String email) {
		String info = uri.getUserInfo();
		String login = info == null ? "" : info.indexOf(':') < 0 ? info : info.substring(0, info.indexOf(':'));
		if (login.equalsIgnoreCase(email))
			return "$email";
		return login.equalsIgnoreCase(email.substring(0, email.indexOf('@'))) ? "$user" : login;
	}
}
