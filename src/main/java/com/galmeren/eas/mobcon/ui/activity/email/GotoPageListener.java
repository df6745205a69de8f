/*
 * Handles the go-to-page dialog: the number typed into goto_page, if it lies from 1 to maxPage,
 * becomes the list's page number and triggers a reload; any other input sends message 1 to
 * licenseHandler.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.widget.EditText;

import com.galmeren.eas.mobcon.ui.activity.R;

final class GotoPageListener implements OnClickListener {
	final EmailExpList list;
	private final int maxPage;

	GotoPageListener(EmailExpList list, int maxPage) {
		this.list = list;
		this.maxPage = maxPage;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		// Stays -1 when parsing fails, e.g. on empty text or a missing field, so bad input takes
		// the out-of-range branch.
		int page = -1;
		try {
			EditText pageView = (EditText) ((AlertDialog) dialog)
					.findViewById(R.id.goto_page);
			page = Integer.parseInt(pageView.getText().toString());
		} catch (Exception e) {

		}

		if (page > 0 && page <= maxPage) {
			EmailExpList.pageNumber = page;
			list.reloadGroup();
		} else {
			list.licenseHandler.sendEmptyMessage(1);
		}

		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
