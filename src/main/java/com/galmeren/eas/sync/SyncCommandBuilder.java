package com.galmeren.eas.sync;

/**
 * Names the mail folder that a queued sync request works on; its result is kept as the request's
 * payload.
 */
public final class SyncCommandBuilder {

	private String folder = "Inbox";

	public void setFolder(final String folder) {
		this.folder = folder;
	}

	/** The folder of the request. */
	public String build() {
		return folder;
	}
}
