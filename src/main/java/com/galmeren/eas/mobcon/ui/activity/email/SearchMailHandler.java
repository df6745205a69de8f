package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;
import com.galmeren.eas.mobcon.ui.activity.R;

	final class SearchMailHandler extends Handler {
		final SearchMail searchMail;

		SearchMailHandler(final SearchMail searchMail) {
			this.searchMail = searchMail;
		}

		@Override
		public final void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1:
				// Results appear only when alerts are not suppressed. A null result array means no
				// matches: an alert shows and focus returns to the subject.
				if (!EASSync.suppressAlerts) {
					if (SearchMailList.results != null) {
						try {
							// screenReceiver is dropped before the result list opens. If it isn't
							// registered, the failure is ignored.
							searchMail.unregisterReceiver(searchMail.screenReceiver);
						} catch (final Exception exe) {
							// ignore
						}
						SearchMail.debug("SearchMailList.emailBean.length: "
								+ SearchMailList.results.length);
						Intent emailList = new Intent(SearchMail.appContext,
								SearchMailList.class);
						emailList.putExtra("SQUERY", SearchMail.searchSubject);
						searchMail.startActivityForResult(emailList, 4);
					} else {
						searchMail.showAlert(searchMail.getString(R.string.no_mail));
						searchMail.subjectEdit.requestFocus();
					}
				}
				break;

			case 0:
				// errMsg must be present. Both recoverable errors mark the folders for a refresh
				// unless the device was wiped, then restart the search; other errors raise an alert.
				if (msg.getData().getString("errMsg")
						.equals("Device Provisioning required") || msg
						.getData().getString("errMsg")
						.equals("Synchronization not enabled")) {
					if (!PolicyManager.deviceWiped)
						SearchMail.requestFolderRefresh(searchMail);

					if (msg.getData().getString("errMsg")
							.equals("Device Provisioning required")) {
						EmailExpList.account.setPolicy("");

					}

					searchMail.startSearch();
				} else {
					searchMail.showAlert(msg.getData().getString("errMsg"));
				}
				break;

			// Codes 15 and 16 pass straight through to ProgressView.
			case 15:
				ProgressView.progressHandler.sendEmptyMessage(15);
				break;

			case 16:
				ProgressView.progressHandler.sendEmptyMessage(16);
				break;
			}
		}
	}
