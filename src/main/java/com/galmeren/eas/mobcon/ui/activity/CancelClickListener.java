/*
 * Cancel handler for ProgressView. Raising EASSync.suppressAlerts makes ContactSyncThread skip its
 * remaining contacts and makes ForwardingHandler drop progress codes. Code 21 shows the
 * cancel-wait text, and disabling the button stops a second press.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.view.View;
import android.widget.Button;

final class CancelClickListener implements View.OnClickListener
{
	final ProgressView progressView;
	private final Button cancelButton;

	CancelClickListener(ProgressView progressView, Button button)
	{
		this.progressView = progressView;
		this.cancelButton = button;
	}

	@Override
	public final void onClick(View v)
	{
		EASSync.suppressAlerts = true;
		EASSync.enabled = true;
		ProgressView.progressHandler.sendEmptyMessage(21);

		this.cancelButton.setEnabled(false);
		this.progressView.getIntent().putExtra("IS_CANCELLED", true);
	}
}
