/*
 * Runs an automatic account setup in the background: from an email address, domain and password it
 * probes a fixed list of incoming IMAP and POP3 hosts and ports, then a list of SMTP hosts and
 * ports, and passes the first working pair to the settings check screen. doInBackground calls
 * findIncomingAccount first and calls buildSmtpUri only when an incoming account was found,
 * because the SMTP search reuses that account's username and SSL choice. The cancelled flag is
 * shared between the background search and onPostExecute. The task writes duplicateAccount and
 * account back onto the owning AccountSetupBasics activity. Dialog 19 is shown in onPreExecute and
 * dismissed in onPostExecute, in onCancelled and wherever the search stops early, and any
 * exception from each dismissal is swallowed.
 */
package com.galmeren.conemail.activity.setup;

import android.os.AsyncTask;

import com.galmeren.conemail.AccountDuplicateChecker;
import com.galmeren.conemail.mail.AuthenticationException;
import com.galmeren.conemail.mail.MessagingException;
import com.galmeren.conemail.mail.SecurityCheckException;
import com.galmeren.conemail.mail.Sender;
import com.galmeren.conemail.mail.Store;
import com.galmeren.conemail.provider.EmailContent;
import com.galmeren.eas.mobcon.ui.activity.R;

import java.net.URI;
import java.net.URISyntaxException;

final class CheckAccountSettingsTask extends AsyncTask {
    /**
     * Set when the search stopped on a duplicate account or a failed authentication, or when the
     * task was cancelled; onPostExecute then skips both the next screen and onAutoSetupFailed,
     * because an error has already been shown.
     */
    private boolean cancelled = false;
    /**
     * Owning setup activity; the task and ShowErrorDialogRunnable read its handler and paused flag
     * through this field, and the task writes duplicateAccount and account back to it.
     */
    final AccountSetupBasics git;

    private CheckAccountSettingsTask(AccountSetupBasics activity) {
        super();
        git = activity;
    }

    /**
     * Package-visible entry point; the byte argument is not used and only sets this overload apart
     * from the private constructor.
     */
    CheckAccountSettingsTask(AccountSetupBasics activity, byte ignored) {
        this(activity);
    }

    /**
     * Tries seven incoming configurations in order and returns the first account whose store
     * passes checkSettings, or null. The order is IMAP over SSL on imap.<domain>:993, plain IMAP
     * on 143, POP3 over SSL on pop3.<domain>:995, plain POP3 on 110, the same two on pop.<domain>,
     * then plain IMAP on mail.<domain>:143. For example, with domain example.com the third try
     * uses pop3.example.com port 995. A duplicate account or an authentication failure ends the
     * search at once with null and sets cancelled.
     */
    private EmailContent.Account findIncomingAccount(String email, String domain, String password) {
        String protocol = "imap";
        String scheme = null;
        String host = (new StringBuilder()).append("imap").append(".").append(domain)
            .toString();
        EmailContent.Account incomingAccount = null;
        int port = 143;
        boolean useSsl;

        // Try the known incoming server configurations until one passes the settings check
        for (int k = 0; incomingAccount == null && k < 7; k++) {
            switch (k) {
                default: {
                    useSsl = false;
                } break;

                case 0: {
                    scheme = "imap+ssl+";
                    host = (new StringBuilder()).append("imap").append(".").append(domain)
                        .toString();
                    port = 993;
                    protocol = "imap";
                    useSsl = true;
                    break;
                }

                case 1: {
                    scheme = "imap";
                    host = (new StringBuilder()).append("imap").append(".").append(domain)
                        .toString();
                    port = 143;
                    protocol = "imap";
                    useSsl = false;
                    break;
                }

                case 2: {
                    scheme = "pop3+ssl+";
                    host = (new StringBuilder()).append("pop3").append(".").append(domain)
                        .toString();
                    port = 995;
                    protocol = "pop";
                    useSsl = true;
                    break;
                }

                case 3: {
                    scheme = "pop3";
                    host = (new StringBuilder()).append("pop3").append(".").append(domain)
                        .toString();
                    port = 110;
                    protocol = "pop";
                    useSsl = false;
                    break;
                }

                case 4: {
                    scheme = "pop+ssl+";
                    host = (new StringBuilder()).append("pop").append(".").append(domain)
                        .toString();
                    port = 995;
                    protocol = "pop";
                    useSsl = true;
                    break;
                }

                case 5: {
                    scheme = "pop";
                    host = (new StringBuilder()).append("pop").append(".").append(domain)
                        .toString();
                    port = 110;
                    protocol = "pop";
                    useSsl = false;
                    break;
                }

                case 6: {
                    scheme = "imap";
                    host = (new StringBuilder()).append("mail").append(".").append(domain)
                        .toString();
                    port = 143;
                    protocol = "imap";
                    useSsl = false;
                    break;
                }
            }

            try {
                incomingAccount = new EmailContent.Account();
                incomingAccount.setEmailAddress(email);
                // The userinfo part is email:password, so the store URI carries the login for the
                // server check.
                URI uri = new URI(scheme, (new StringBuilder()).append(email).append(":")
                    .append(password).toString(), host, port, null, null, null);
                // Checked before contacting the server: an existing account with the same host and
                // email stops the whole search instead of moving on to the next host.
                git.duplicateAccount =
                    AccountDuplicateChecker.findDuplicateAccount(git, -1L, uri.getHost(), email);

                if (git.duplicateAccount != null) {
                    try {
                        git.dismissDialog(19);
                    } catch (Exception exception1) {
                    }

                    cancelled = true;
                    // Posted to the activity's handler so the dialog is shown on the handler's
                    // thread rather than this background one; ShowErrorDialogRunnable skips it
                    // while the activity is paused.
                    git.handler.post(new ShowErrorDialogRunnable(this));

                    return null;

                } else {
                    incomingAccount.setStoreUri(git, uri.toString());

                    // Only IMAP accounts get delete policy 2; POP accounts keep whatever policy a
                    // new Account has.
                    if (protocol.toString().startsWith("imap"))
                        incomingAccount.setDeletePolicy(2);

                    incomingAccount.setSyncInterval(15);
                    // Recorded so that buildSmtpUri tries only SSL SMTP settings for an SSL
                    // incoming server, and only plain ones otherwise.
                    incomingAccount.useSsl = useSsl;
                    final Store backend =
                        Store.getInstance(incomingAccount.getStoreUri(git), git.getApplication(), null);

                    // Throws on a failed check, which sends control to the catch blocks below;
                    // only a passing check reaches the return.
                    backend.checkSettings();

                    return incomingAccount;

                }

            } catch (URISyntaxException e) {
                // the account created before the failure is dropped and the search goes on
                e.printStackTrace();
                incomingAccount = null;

            } catch (AuthenticationException e) {
                // A non-null message selects the format string so the message can be placed inside
                // it; with the plain string the extra argument is ignored by formatting.
                String errorMessage = e.getMessage();

                int id = R.string.account_setup_failed_dlg_auth_message;
                if (errorMessage != null) {
                    id = R.string.account_setup_failed_dlg_auth_message_fmt;
                }

                try {
                    git.dismissDialog(19);
                } catch (Exception exception) {
                }

                git.showErrorDialog(id, new Object[] {
                    errorMessage
                });

                incomingAccount = null;
                cancelled = true;
                return null;

            } catch (MessagingException e) {
                // Messaging errors are not reported; the loop moves on to the next configuration.
                e.getMessage();
                incomingAccount = null;

            } catch (SecurityCheckException e) {
                e.logError();
                incomingAccount = null;
            }

        }

        // Reached only after all seven tries failed, because a success returns inside the loop and
        // every caught failure resets the account, so this is null.
        return incomingAccount;

    }

    /**
     * Finds an SMTP URI that the sender can open using the incoming account's username and the
     * given password, and returns null when none works. Hosts are tried in the order smtp., mail.,
     * smtp.mail. and webmail. on the domain. With SSL each uses port 465 and scheme smtp+ssl+;
     * without SSL the ports are 587, 587, 465 and 587 with scheme smtp. Tries 4 to 6 match no
     * case, so they repeat the webmail settings left from try 3.
     */
    private URI buildSmtpUri(EmailContent.Account incomingAccount, String domain, String password) {
        String scheme;
        String host1;
        int port;
        String userName;
        URI aaccount = null;
        scheme = "smtp";
        host1 = (new StringBuilder()).append(scheme).append(".")
            .append(domain).toString();
        port = 587;
        // The SSL choice follows the incoming server found earlier; it does not change between
        // tries.
        boolean useSSL = incomingAccount.useSsl;
        userName = incomingAccount.getUsername();

        // Try the known outgoing server configurations until one can be opened
        for (int j = 0; aaccount == null && j < 7; j++) {
            if (useSSL) {
                switch (j) {

                    case 1: {
                        port = 465;
                        host1 = (new StringBuilder()).append("mail").append(".")
                            .append(domain).toString();
                        scheme = "smtp+ssl+";
                        break;
                    }

                    case 3: {
                        host1 = (new StringBuilder()).append("webmail").append(".")
                            .append(domain).toString();
                        port = 465;
                        scheme = "smtp+ssl+";
                        break;

                    }

                    case 0: {
                        port = 465;
                        host1 = (new StringBuilder()).append("smtp").append(".").append(domain)
                            .toString();
                        scheme = "smtp+ssl+";
                        break;
                    }

                    case 2: {
                        port = 465;
                        host1 = (new StringBuilder()).append("smtp.mail").append(".")
                            .append(domain).toString();
                        scheme = "smtp+ssl+";
                        break;

                    }
                }

            } else {
                switch (j) {

                    case 1: {
                        scheme = "smtp";
                        host1 = (new StringBuilder()).append("mail").append(".")
                            .append(domain).toString();
                        port = 587;
                        break;
                    }

                    case 3: {
                        scheme = "smtp";
                        host1 = (new StringBuilder()).append("webmail").append(".")
                            .append(domain).toString();
                        port = 587;
                        break;
                    }

                    case 0: {
                        scheme = "smtp";
                        host1 = (new StringBuilder()).append("smtp").append(".").append(domain)
                            .toString();
                        port = 587;
                        break;
                    }

                    case 2: {
                        host1 = (new StringBuilder()).append("smtp.mail").append(".")
                            .append(domain).toString();
                        port = 465;
                        scheme = "smtp";
                        break;
                    }
                }
            }

            try {
                aaccount =
                    new URI(scheme, (new StringBuilder()).append(userName)
                        .append(":").append(password).toString(), host1, port, null,
                        null, null);

                // Written before the open so Sender.getInstance reads this try's URI back from the
                // account; a failed try leaves it set until the next try overwrites it.
                incomingAccount.setSenderUri(git, aaccount.toString());
                Sender backend =
                    Sender.getInstance(git.getApplication(), incomingAccount.getSenderUri(git));
                // Close, open, close checks that a connection can be opened without keeping it; an
                // exception from open moves the search on to the next host.
                backend.close();
                backend.open();
                backend.close();

            } catch (URISyntaxException e) {
                e.printStackTrace();
                aaccount = null;

            } catch (AuthenticationException e) {
                // Unlike in the incoming search, an authentication failure here is silent and the
                // next host is tried.
                e.getMessage();
                aaccount = null;

            } catch (MessagingException e) {
                e.getMessage();
                aaccount = null;

            } catch (SecurityCheckException e) {
                e.logError();
                aaccount = null;

            }
        }

        return aaccount;
    }

    /**
     * params must be a String[] at runtime holding email, domain and password in that order; a
     * shorter array throws. Returns a complete account only when both an incoming store and an
     * outgoing sender were found, and null otherwise.
     */
    @Override
    protected final Object doInBackground(Object... params) {
        String[] parts;
        String email;
        String domain;
        String password;
        EmailContent.Account account;
        URI aaccount;
        parts = (String[]) (params);
        email = (parts[0]);
        domain = (parts[1]);
        password = (parts[2]);

        String incomingUri = null;

        String outgoingUri = null;

        incomingUri = (new StringBuilder()).append("imap").append(".").append(domain)
            .toString();

        outgoingUri = (new StringBuilder()).append("smtp").append(".").append(domain)
            .toString();

        account = findIncomingAccount(email, domain, password);
        aaccount = null;
        if (account != null) {
            aaccount = buildSmtpUri(account, domain, password);

            if (aaccount != null) {
                // Sets the sender URI again from the returned URI; buildSmtpUri already wrote it
                // during the successful try.
                account.setSenderUri(git, aaccount.toString());

            } else {
                // An account without a working SMTP server is dropped, so onPostExecute treats the
                // result as a failed auto setup.
                account = null;
            }

        }

        return account;
    }

    /**
     * Sets cancelled and removes dialog 19, which onPreExecute showed.
     */
    @Override
    protected final void onCancelled() {
        super.onCancelled();
        cancelled = true;
        try {
            git.dismissDialog(19);

        } catch (Exception e) {
        }
    }

    /**
     * Runs on the UI thread. After dismissing dialog 19, and only if the search did not already
     * report its own error, it either stores the found account on the activity and opens
     * AccountSetupCheckSettings with both flags true, or calls onAutoSetupFailed on a null result.
     */
    @Override
    protected final void onPostExecute(Object result) {
        EmailContent.Account acc;
        acc = (EmailContent.Account) result;
        try {
            git.dismissDialog(19);

        } catch (Exception exception) {
        }

        if (!cancelled)
            if (acc != null) {
                git.account = null;
                git.account = acc;
                AccountSetupCheckSettings.actionCheckSettings(git, acc, true, true);

            } else {
                git.onAutoSetupFailed();
            }

    }

    /**
     * Shows dialog 19 before the background search starts; any exception from showDialog is
     * swallowed.
     */
    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        try {
            git.showDialog(19);

        } catch (Exception e) {
        }
    }
}
