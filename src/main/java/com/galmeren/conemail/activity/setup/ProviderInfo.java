/*
 * Serializable record of a mail provider, holding its identifying fields and its incoming and
 * outgoing server URIs with username templates.
 */
package com.galmeren.conemail.activity.setup;

import java.io.Serializable;
import java.net.URI;

public final class ProviderInfo implements Serializable {

	public String id;
	public String label;
	public String domain;
	public String note;
	public URI incomingUri;
	public String incomingUsernameTemplate;
	public URI outgoingUri;
	public String outgoingUsernameTemplate;

}
