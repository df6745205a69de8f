package com.galmeren.eas.mobcon.ui.activity.email;

	/**
	 * Thread to check size of attachments in mail
	 */
	final class AttachmentSizeThread extends Thread {
		final ReadMail readMail;

		AttachmentSizeThread(final ReadMail readMail) {
			this.readMail = readMail;
		}

		@Override
		public final void run() {
			long iSize = 0;
			if (readMail.hasAttachments)
				for (String sAttachment : readMail.attachmentInfo.split("\u001e")) {
					try {
						iSize += Integer.parseInt(sAttachment
								.split("\u001d")[1].trim());
						// Summing stops once the total passes 1 MiB (1048576), e.g. 600000 +
						// 500000.
						if (iSize > 1024 * 1024)
							break;
					} catch (Exception e) {
						// do nothing
					}
				}

			// Above 1 MiB the body fetches in the background only while the mail is truncated ("1").
			// Otherwise the progress screen is simply closed.
			if (iSize > 1024 * 1024)
				if (readMail.mail.getTruncated().equals("1")) {
					readMail.progressHandler.sendEmptyMessage(34);
					readMail.fetchBodyInBackground();
				} else
					readMail.finishActivity(9);
			else
				readMail.fetchBody();

		}
	}
