package com.galmeren.conemail.activity.setup;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.galmeren.conemail.AccountNotifier;
import com.galmeren.conemail.ProviderRegistry;
import com.galmeren.conemail.provider.EmailContent;
import com.galmeren.eas.mobcon.ui.activity.R;

import java.net.URI;

/**
 * Loads provider settings, from the provider registry or from XML files.
 */
public final class ProviderSettingsLoader {

	/**
	 * Locates a provider by domain name.
	 *
	 * @param context
	 * @param domain The domain to look up
	 * @return a ProviderInfo or null, if none found.
	 */
	public static ProviderInfo findProvider(Context context, String domain) {

		// Order matters: the registry wins, then the product XML, then the general XML, and the
		// first match is kept.
		ProviderInfo info = ProviderRegistry.getInstance(context).findProvider(domain);

		if (info == null)
			info = findProviderInXml(context, domain, R.xml.providers_product);
		if (info == null)
			info = findProviderInXml(context, domain, R.xml.providers);

		return info;
	}

	/**
	 * Finds the provider element whose domain matches ignoring case, then fills the incoming and
	 * outgoing settings from the elements that follow it. A parse error or a malformed uri is
	 * logged and gives null, as does reaching the end without the closing provider tag.
	 */
	private static ProviderInfo findProviderInXml(Context context, String domain, int id) {
		XmlResourceParser xml = null;
		try {
			xml = context.getResources().getXml(id);
			ProviderInfo provider = null;

			for (int xmlEventType = xml.next(); xmlEventType != XmlResourceParser.END_DOCUMENT;
			     xmlEventType = xml.next()) {
				if (xmlEventType == XmlResourceParser.START_TAG && "provider".equals(xml.getName())
				    && domain.equalsIgnoreCase(getXmlAttribute(context, xml, "domain"))) {
					// We found a provider!
					provider = new ProviderInfo();
					provider.id = getXmlAttribute(context, xml, "id");
					provider.label = getXmlAttribute(context, xml, "label");
					provider.domain = getXmlAttribute(context, xml, "domain");
					provider.note = getXmlAttribute(context, xml, "note");
				} else if (xmlEventType == XmlResourceParser.START_TAG && "incoming".equals(xml.getName())
					   && provider != null) {
					provider.incomingUri = new URI(getXmlAttribute(context, xml, "uri"));
					provider.incomingUsernameTemplate = getXmlAttribute(context, xml, "username");
				} else if (xmlEventType == XmlResourceParser.START_TAG && "outgoing".equals(xml.getName())
					   && provider != null) {
					provider.outgoingUri = new URI(getXmlAttribute(context, xml, "uri"));
					provider.outgoingUsernameTemplate = getXmlAttribute(context, xml, "username");
				} else if (xmlEventType == XmlResourceParser.END_TAG && "provider".equals(xml.getName())
					   && provider != null) {
					// easy early exit
					return provider;
				}
			}
		} catch (Exception e) {
			Log.e("Email", "Error while trying to load provider settings.", e);
		} finally {
			if (xml != null)
				xml.close();
		}
		return null;
	}

	/**
	 * Returns the value of an attribute in the current element. It supports using string resources to define the
	 * value.
	 */
	private static String getXmlAttribute(Context context, XmlResourceParser xml, String name) {
		String result;
		// Zero means the attribute is not a resource reference, so its literal text is read
		// instead.
		int resId = xml.getAttributeResourceValue(null, name, 0);
		if (resId == 0) {
			// Plain old string
			result = xml.getAttributeValue(null, name);
		} else {
			// String reference
			result = context.getString(resId);
		}
		return result;
	}

	/**
	 * Saves a new account, or updates the fields of an existing one, then notifies that the accounts changed.
	 */
	public static void saveAccount(Context context, EmailContent.Account account) {
		// A new account is inserted whole. A saved one updates only the listed columns, so its
		// other stored fields stay as they are.
		if (!account.isSaved()) {
			// Create and save the account
			account.save(context);
		} else {
			// We are editing an existing account; update its fields.
			ContentValues cv = new ContentValues();
			cv.put("isDefault", account.isDefault);
			cv.put("displayName", account.getDisplayName());
			cv.put("senderName", account.getSenderName());
			cv.put("signature", account.getSignature());
			cv.put("syncInterval", account.syncInterval);
			cv.put("ringtoneUri", account.ringtoneUri);
			cv.put("flags", account.flags);
			cv.put("syncLookback", account.syncLookback);
			account.update(context, cv);
		}

		// Listeners are notified after both inserts and updates.
		AccountNotifier.notifyAccountsChanged(context);
	}

}
