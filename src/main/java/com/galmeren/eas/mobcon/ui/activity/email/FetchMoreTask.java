/*
 * Fetches the rest of a mail body while a progress screen is shown. onPreExecute starts
 * ProgressView with request code 9, doInBackground calls fetchBodyInBackground off the UI thread,
 * and onPostExecute closes that screen using the same request code.
 */
package com.galmeren.eas.mobcon.ui.activity.email;

import android.content.Intent;
import android.os.AsyncTask;

import com.galmeren.eas.mobcon.ui.activity.ProgressView;
import com.galmeren.eas.mobcon.ui.activity.R;

	final class FetchMoreTask extends AsyncTask<Object, Integer, Void> {
		final ReadMail readMail;

		FetchMoreTask(final ReadMail readMail) {
			this.readMail = readMail;
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			Intent intent = new Intent(readMail, ProgressView.class);
			intent.putExtra("PROGRESSBAR_LABEL", readMail.getString(R.string.fetching_more_body));
			readMail.startActivityForResult(intent, 9);
		}

		@Override
		protected final Void doInBackground(final Object... arg0) {
			readMail.fetchBodyInBackground();
			return null;
		}

		@Override
		protected final void onPostExecute(final Void result) {
			super.onPostExecute(result);
			readMail.finishActivity(9);
		}
	}
