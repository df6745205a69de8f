/*
 * View click handler on the Introduction screen that starts UserSelection for a result. It puts
 * ACTION 6 in the extras and uses request code 7, the same pair OpenIntroductionListener uses when
 * it opens Introduction.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

final class OpenUserSelectionListener implements View.OnClickListener {
	final Introduction activity;
	private final Context context;

	OpenUserSelectionListener(final Introduction paramIntroduction, final Context paramContext) {
		this.activity=paramIntroduction;
		this.context=paramContext;
	}

	public final void onClick(final View paramAnonymousView) {
		final Intent localIntent=new Intent(this.context, UserSelection.class);
		final Bundle localBundle=new Bundle();
		localBundle.putInt("ACTION", 6);
		localIntent.putExtras(localBundle);
		this.activity.startActivityForResult(localIntent, 7);
	}
}
