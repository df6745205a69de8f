/*
 * View click handler that starts the Introduction activity for a result, putting ACTION 6 in the
 * extras and using request code 7, so the result comes back to EASSync tagged with 7.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

final class OpenIntroductionListener implements View.OnClickListener {
	final EASSync sync;
	private final Context context;

	OpenIntroductionListener(final EASSync paramSync, final Context paramContext) {
		this.sync=paramSync;
		this.context=paramContext;
	}

	public final void onClick(final View paramAnonymousView) {
		final Intent localIntent=new Intent(this.context, Introduction.class);
		final Bundle localBundle=new Bundle();
		localBundle.putInt("ACTION", 6);
		localIntent.putExtras(localBundle);
		this.sync.startActivityForResult(localIntent, 7);
	}
}
