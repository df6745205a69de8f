/*
 * Asks the server for the account settings tied to the activity's phone number and operator name,
 * then parses the pipe-separated reply into fields, the MDMUSER preferences and an account. A
 * reply that mentions Incoming_Address becomes a type 18 account: incoming and outgoing URIs are
 * built and handed to AccountSetupCheckSettings. Any other OK reply fills activity.account2, whose
 * type is then narrowed by its Ver field; only types 15 and 17 go on to be saved. Outcomes the UI
 * must show go to activity.syncHandler as message codes 6, 10 and 11. AppState and the database
 * are released in the finally block on every path.
 */
package com.galmeren.eas.mobcon.ui.activity;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galmeren.conemail.AccountDuplicateChecker;
import com.galmeren.conemail.activity.setup.AccountSetupCheckSettings;
import com.galmeren.conemail.provider.EmailContent;
import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.AccountManager;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.sync2.SyncHelper;

import java.net.URI;

/**
 * Looks up the account settings for this device and sets up the
 * POP/IMAP or Exchange account they describe.
 *
 */
final class AccountLookupTask implements Runnable {
    
    /** Handle to Activity */
    final UserSelection activity;

    /** Instantiates Lookup Task for Specified Activity */
    AccountLookupTask(final UserSelection activity) {
        this.activity = activity;
    }
    
    /**
     * Queries the account settings and creates either a POP/IMAP
     * account or an Exchange account from the reply.
     */
    @Override
    public final void run() {
        // A failed acquire is only printed and the lookup carries on; the finally block still
        // calls release.
        try { AppState.acquire(); } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        // Created before the try so the finally block can close it however the try is left,
        // including the early returns.
        final AccountDatabase accountManager
            = new AccountDatabase(UserSelection.appContext);
        try {
            SyncHelper.initialize(activity.getApplication());

            /* Query Account Settings */
            final String result =
                SyncHelper.queryAccount(activity.phoneNumber,
                        activity.operatorName).trim();
            // Only replies beginning with "OK|" are parsed. Any other reply sends message 6, which
            // AccountSettingsHandler shows as an error response for the phone number.
            if (result.startsWith("OK|")) {
                // Every field starts null, and a key missing from the reply leaves its field null.
                // Some names do not match their contents: password holds the SMTP_SSL flag, sslOut
                // holds the SMTP address and domain holds the Email value.
                String serverType = null, emailId = null, serverSsl = null,
                emailsecuritysuffix = null, domain = null, server = null,
                password = null, sslOut = null, serverPort = null,
                serverPortOut = null, serverUser = null, serverPassword = null,
                serverInfo = null;

                // The splitter breaks the reply on '|'. For example, "OK|Ver:9|Incoming_SSL:1"
                // yields "OK", "Ver:9" and "Incoming_SSL:1"; the leading "OK" matches no key and
                // is skipped.
                TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter('|');
                splitter.setString(result);
                // The preferences are opened with mode 0. Every put below waits in the editor
                // until a commit writes it.
                final SharedPreferences storedPrefs = UserSelection.appContext
                        .getSharedPreferences("MDMUSER", 0);
                final SharedPreferences.Editor editor = storedPrefs.edit();

                // The reply always begins with "OK|", so the key can never sit at index 0. Any
                // occurrence of it therefore selects type 18.
                if (result.indexOf("Incoming_Address") > 0) {
                    activity.accountType = 18;
                } else {
                    activity.accountType = 13;
                }

                if (activity.accountType == 18) {
                    for (String item : splitter) {
                        item = item.trim();
                        if (item.startsWith("Ver:")) {
                            // Ver 8 maps to pop3 and 9 to imap; any other number leaves serverType
                            // null. A non-numeric value throws NumberFormatException, which the
                            // outer catch handles. The raw Ver text is stored as SERVER_TYPE
                            // either way.
                            emailsecuritysuffix = item.substring(item.indexOf(':') + 1)
                                    .trim();

                            switch (Integer.parseInt(emailsecuritysuffix))
                            {
                                case 8:
                                    serverType = "pop3";
                                    break;
                                case 9:
                                    serverType = "imap";
                                    break;

                            }
                            editor.putString("SERVER_TYPE", emailsecuritysuffix);
                        } else if (item.startsWith("UserID:")) {
                            emailId = item.substring(item.indexOf(':') + 1).trim();
                            editor.putString("USERNAME", emailId);

                        } else if (item.startsWith("Email:")) {
                            domain = item.substring(item.indexOf(':') + 1).trim();
                            editor.putString("EMAIL", domain);

                        } else if (item.startsWith("Incoming_Address:")) {
                            server = item.substring(item.indexOf(':') + 1).trim();
                            editor.putString("SERVER_NAME", server);

                        } else if (item.startsWith("Incoming_SSL:")) {
                            serverSsl = item.substring(item.indexOf(':') + 1).trim();

                        } else if (item.startsWith("Incoming_Port:")) {
                            serverPort = item.substring(item.indexOf(':') + 1).trim();

                        } else if (item.startsWith("AttachementEnabled:")) {
                            // Attachments stay enabled unless the value is exactly "0", so "yes"
                            // or "" still gives true.
                            String ssss = item.substring(item.indexOf(':') + 1).trim();
                            boolean value = true;
                            if (ssss.equals("0"))
                                value = false;
                            editor.putBoolean("ATT_ENABLED", value);
                        } else if (item.startsWith("DevicelockEnabled:")) {
                            String ssss = item.substring(item.indexOf(':') + 1).trim();
                            // Device lock is the reverse: it is on only for exactly "1", so "yes"
                            // gives false.
                            boolean value = false;
                            if (ssss.equals("1"))
                                value = true;
                            editor.putBoolean("ALLOW_DEVICELOCK", value);
                        } else if (item.startsWith("MultiaccountsEnabled:")) {
                            String ssss = item.substring(item.indexOf(':') + 1).trim();
                            boolean value = true;
                            if (ssss.equals("0"))
                                value = false;
                            editor.putBoolean("ALLOW_MULTIPLEACC", value);
                        } else if (item.startsWith("SMTP_Address:")) {
                            sslOut = item.substring(item.indexOf(':') + 1).trim();

                        } else if (item.startsWith("SMTP_SSL:")) {
                            password = item.substring(item.indexOf(':') + 1).trim();

                        } else if (item.startsWith("SMTP_Port:")) {
                            serverPortOut = item.substring(item.indexOf(':') + 1).trim();

                        } else if (item.startsWith("SMTP_Auth:")) {
                            String authVal = item.substring(item.indexOf(':') + 1).trim();

                        } else if (item.startsWith("SMTP_AuthID:")) {
                            serverUser = item.substring(item.indexOf(':') + 1).trim();

                        } else if (item.startsWith("SMTP_Password:")) {
                            serverPassword = item.substring(item.indexOf(':') + 1).trim();

                        } else if (item.startsWith("Incoming_Server_Info:")) {
                            serverInfo = item.substring(item.indexOf(':') + 1).trim();

                        }

                    }
                    // With Incoming_SSL "1" and Ver 9 the scheme is "imap+ssl+"; any other SSL
                    // value gives plain "imap".
                    String incomingScheme = serverSsl.equals("1") ? serverType + "+ssl+" : serverType;
                    if (editor != null) {
                        // Committed before the URIs are built, so the parsed settings stay stored
                        // even if a port fails to parse afterwards.
                        editor.commit();
                    }
                    // The user-info part pairs the UserID with the password the user typed, which
                    // PasswordConfirmListener put in UserSelection.unusedTag. A non-numeric port
                    // or an illegal URI throws into the outer catch.
                    URI incomingUri = new URI(incomingScheme, emailId + ":"
                            + UserSelection.unusedTag, server, Integer.parseInt(serverPort), null, null,
                            null);
                    String outgoingScheme = "smtp";
                    // The SMTP_SSL flag is held in password; a value of "1" turns "smtp" into
                    // "smtp+ssl+".
                    if (password != null && password.equals("1")) {
                        outgoingScheme += "+ssl+";
                    }
                    URI outgoingUri = null;
                    // The outgoing server reuses the incoming credentials when
                    // Incoming_Server_Info is "1" or when neither SMTP_AuthID nor SMTP_Password
                    // appeared. Otherwise it uses SMTP_AuthID:SMTP_Password.
                    if ((serverInfo != null && serverInfo.equals("1"))
                            || (serverUser == null && serverPassword == null)) {
                        outgoingUri = new URI(outgoingScheme, emailId + ":"
                                + UserSelection.unusedTag, sslOut, Integer.parseInt(serverPortOut), null, null,
                                null);
                    } else {
                        outgoingUri = new URI(outgoingScheme, serverUser + ":"
                                + serverPassword, sslOut, Integer.parseInt(serverPortOut), null, null,
                                null);
                    }

                    // The check uses the incoming host and UserID, passing -1L as the account id.
                    // A match is kept in activity.duplicateEmail and sends message 11, which
                    // finishes request 33 and shows dialog 2. Returning here skips account
                    // creation, but the finally block still runs.
                    activity.duplicateEmail =
                        AccountDuplicateChecker.findDuplicateAccount(activity, -1L,
                                              incomingUri.getHost(), emailId);
                    if (activity.duplicateEmail != null) {
                        activity.syncHandler.sendEmptyMessage(11);
                        return;
                    }

                    // The email address comes from the Email field, not from UserID.
                    activity.account = new EmailContent.Account();
                    activity.account.setEmailAddress(domain);
                    activity.account.setStoreUri(UserSelection.appContext, incomingUri.toString());;
                    activity.account.setSenderUri(UserSelection.appContext, outgoingUri.toString());
                    // Only imap accounts get delete policy 2; pop3 accounts keep the default.
                    if (serverType.toString().startsWith("imap")) {
                        activity.account.setDeletePolicy(2);
                    }
                    activity.account.setFlags(15);

                    // The activity started with request code 33 is closed before the settings
                    // check starts, with both flags true.
                    activity.finishActivity(33);
                    AccountSetupCheckSettings.actionCheckSettings(activity,
                            activity.account, true, true);
                    return;
                } else {
                    // An existing account2 is reused. Its type is reset to 13 and its password set
                    // to the typed text before parsing begins.
                    if (activity.account2 == null)
                        activity.account2 = new Account();

                    activity.account2.setAccountType((short) 13);
                    activity.account2.setPassword(UserSelection.unusedTag);
                    Account accountConfig = activity.account2;

                    // The type-dependent cases below read the type the account has when each item
                    // is reached, so item order matters. With "ServerID:x|Ver:6" the server is
                    // first set to x and then replaced by m.google.com. With "Ver:6|ServerID:x"
                    // the type is already 15, so the ServerID case forces m.google.com.
                    for (String item : splitter) {
                        item = item.trim();
                        if (item.startsWith("ServerID:")) {
                            emailsecuritysuffix = item.substring(item.indexOf(':') + 1)
                                    .trim();
                            // Types 13, 14 and 16 take the given host. Types 15 and 17 force their
                            // fixed host and protocol 2.5. The preference stores whichever value
                            // was applied.
                            switch (accountConfig.getAccountType()) {
                                case 13:
                                    accountConfig.setServerName(emailsecuritysuffix);
                                    break;
                                case 14:
                                    accountConfig.setServerName(emailsecuritysuffix);
                                    break;
                                case 16:
                                    accountConfig.setServerName(emailsecuritysuffix);
                                    break;
                                case 15:
                                    accountConfig.setServerName("m.google.com");
                                    emailsecuritysuffix = "m.google.com";
                                    accountConfig.setProtocolVersion("2.5");
                                    break;
                                case 17:
                                    accountConfig.setServerName("m.hotmail.com");
                                    emailsecuritysuffix = "m.hotmail.com";
                                    accountConfig.setProtocolVersion("2.5");
                                    break;
                                default:
                                    break;
                            }
                            editor.putString("SERVER_NAME", emailsecuritysuffix);

                        } else if (item.startsWith("Domain:")) {
                            emailsecuritysuffix = item.substring(item.indexOf(':') + 1)
                                    .trim();
                            // Types 15 and 17 get an empty domain instead of the given one, and
                            // the empty string is what is stored as DOMAIN.
                            switch (accountConfig.getAccountType()) {
                                case 13:
                                    accountConfig.setDomain(emailsecuritysuffix);
                                    break;
                                case 14:
                                    accountConfig.setDomain(emailsecuritysuffix);
                                    break;
                                case 16:
                                    accountConfig.setDomain(emailsecuritysuffix);
                                    break;
                                case 15:
                                    accountConfig.setDomain("");
                                    emailsecuritysuffix = "";
                                    break;
                                case 17:
                                    accountConfig.setDomain("");
                                    emailsecuritysuffix = "";
                                    break;
                                default:
                                    break;
                            }
                            editor.putString("DOMAIN", emailsecuritysuffix);

                        } else if (item.startsWith("SSL:")) {
                            emailsecuritysuffix = item.substring(item.indexOf(':') + 1)
                                    .trim();
                            // Types 13, 14 and 16 parse the value, and a non-number throws into
                            // the outer catch. Types 15 and 17 force SSL to 1.
                            switch (accountConfig.getAccountType()) {
                                case 13:
                                    accountConfig.setSsl(Integer.parseInt(emailsecuritysuffix));
                                    break;
                                case 14:
                                    accountConfig.setSsl(Integer.parseInt(emailsecuritysuffix));
                                    break;
                                case 16:
                                    accountConfig.setSsl(Integer.parseInt(emailsecuritysuffix));
                                    break;
                                case 15:
                                    accountConfig.setSsl(1);
                                    emailsecuritysuffix = "1";
                                    break;
                                case 17:
                                    accountConfig.setSsl(1);
                                    emailsecuritysuffix = "1";
                                    break;
                                default:
                                    break;
                            }
                            editor.putString("SSL", emailsecuritysuffix);

                        } else if (item.startsWith("UserID:")) {
                            emailsecuritysuffix = item.substring(item.indexOf(':') + 1)
                                    .trim();

                            // For types 15 and 17, a later Email item replaces this username with
                            // the email address.
                            accountConfig.setUsername(emailsecuritysuffix);
                            editor.putString("USERNAME", emailsecuritysuffix);

                        } else if (item.startsWith("Email:")) {
                            emailsecuritysuffix = item.substring(item.indexOf(':') + 1)
                                    .trim();
                            switch (accountConfig.getAccountType()) {
                                case 13:
                                    accountConfig.setEmail(emailsecuritysuffix);
                                    break;
                                case 14:
                                    accountConfig.setEmail(emailsecuritysuffix);
                                    break;
                                case 16:
                                    accountConfig.setEmail(emailsecuritysuffix);
                                    break;
                                case 15:
                                    accountConfig.setEmail(emailsecuritysuffix);
                                    accountConfig.setUsername(emailsecuritysuffix);
                                    editor.putString("USERNAME", emailsecuritysuffix);
                                    break;
                                case 17:
                                    accountConfig.setEmail(emailsecuritysuffix);
                                    accountConfig.setUsername(emailsecuritysuffix);
                                    editor.putString("USERNAME", emailsecuritysuffix);
                                    break;
                                case 18:
                                    accountConfig.setEmail(emailsecuritysuffix);
                                    accountConfig.setUsername(emailsecuritysuffix);
                                    editor.putString("USERNAME", emailsecuritysuffix);
                                    break;
                                default:
                                    break;
                            }
                            editor.putString("EMAIL", emailsecuritysuffix);

                        } else if (item.startsWith("AttachementEnabled:")) {
                            emailsecuritysuffix = item.substring(item.indexOf(':') + 1)
                                    .trim();
                            // The same defaults as the type 18 branch apply here: attachments and
                            // multiple accounts are on unless "0", and device lock is on only for
                            // "1".
                            boolean value = true;
                            if (emailsecuritysuffix.equals("0"))
                                value = false;
                            editor.putBoolean("ATT_ENABLED", value);
                        } else if (item.startsWith("DevicelockEnabled:")) {
                            emailsecuritysuffix = item.substring(item.indexOf(':') + 1)
                                    .trim();
                            boolean value = false;
                            if (emailsecuritysuffix.equals("1"))
                                value = true;
                            editor.putBoolean("ALLOW_DEVICELOCK", value);
                        } else if (item.startsWith("MultiaccountsEnabled:")) {
                            emailsecuritysuffix = item.substring(item.indexOf(':') + 1)
                                    .trim();
                            boolean value = true;
                            if (emailsecuritysuffix.equals("0"))
                                value = false;
                            editor.putBoolean("ALLOW_MULTIPLEACC", value);
                        } else if (item.startsWith("Ver:")) {
                            emailsecuritysuffix = item.substring(item.indexOf(':') + 1)
                                    .trim();

                            // Ver 1 to 3 map to type 13, 4 to 14, 5 to 16, 6 to 15 and 7 to 17;
                            // values 6 and 7 also fix the host and protocol. Any other number
                            // leaves the current type unchanged.
                            switch (Integer.parseInt(emailsecuritysuffix))
                            {
                                case 1:
                                case 2:
                                case 3:
                                    accountConfig.setAccountType((short) 13);
                                    break;
                                case 4:
                                    accountConfig.setAccountType((short) 14);
                                    break;
                                case 5:
                                    accountConfig.setAccountType((short) 16);
                                    break;
                                case 6: // Gmail
                                    accountConfig.setAccountType((short) 15);
                                    accountConfig.setServerName("m.google.com");
                                    accountConfig.setProtocolVersion("2.5");
                                    editor.putString("SERVER_NAME", "m.google.com");
                                    break;
                                case 7: // Hotmail
                                    accountConfig.setAccountType((short) 17);
                                    accountConfig.setServerName("m.hotmail.com");
                                    accountConfig.setProtocolVersion("2.5");
                                    editor.putString("SERVER_NAME", "m.hotmail.com");
                                    break;

                            }
                            // Types 13, 14 and 16 are rejected here, as is an unmatched Ver, which
                            // leaves type 13. MDMUSER is cleared and committed, and message 10
                            // makes the handler finish request 33 and show dialog 3. The break
                            // ends the loop, so later items are not read.
                            if (accountConfig.getAccountType() == 13
                                    || accountConfig.getAccountType() == 16
                                    || accountConfig.getAccountType() == 14) {
                                editor.clear();
                                editor.commit();
                                activity.syncHandler.sendEmptyMessage(10);
                                break;
                            }
                            // ACCOUNT_TYPE is stored only for the types that pass the check above.
                            editor.putInt("ACCOUNT_TYPE", accountConfig.getAccountType());
                        }
                    }
                    // Ends the rejected case without saving anything. A reply with no Ver item
                    // also stops here, because the type stays 13; nothing is committed and no
                    // message is sent.
                    if (accountConfig.getAccountType() == 13
                            || accountConfig.getAccountType() == 16
                            || accountConfig.getAccountType() == 14) {
                        return;
                    }
                    editor.commit();
                    // The trimmed email becomes HashUtil.defaultKey before the purge, the push
                    // setup and the periodic-sync table lookups below.
                    HashUtil.defaultKey = accountConfig.getEmail().trim();

                    // Data held under this key is purged before the new settings are set up and
                    // saved.
                    AccountManager.getInstance().purgeAccountData(UserSelection.appContext, HashUtil.defaultKey);
                    // Take care of Directpush and periodic settings
                    activity.setupDirectPushAndPeriodicSyncSettings();

                    // Any exception while counting leaves count at 0.
                    int count = 0;
                    try {
                        count = accountManager.countRows("DB_EAS_PERIODIC_SYNC"
                                + HashUtil.currentKeyHash());
                    } catch (final Exception e) {
                    }
                    // Existing rows are deleted and count is reset, so count is always 0 at the
                    // next test and the periodic settings are always saved.
                    if (count > 0) {
                        accountManager.deleteAllRows("DB_EAS_PERIODIC_SYNC"
                                + HashUtil.currentKeyHash());
                        count = 0;
                    }
                    if (count == 0) {
                        activity.savePeriodicSyncSettings();
                    }
                    // Saving the account data comes last, after the push and periodic-sync
                    // settings are in place.
                    activity.saveEASData();
                }
            } else {
                activity.syncHandler.sendEmptyMessage(6);
            }
        } catch (final SyncException saex) {
            // A SyncException is handled the same way as any other exception: close request 33,
            // print the trace and reset the input.
            activity.finishActivity(33);
            saex.printStackTrace();
            activity.resetUserInput();
        } catch (final Exception ex) {
            // This catch also receives the NumberFormatException, URISyntaxException and similar
            // failures thrown while parsing above.
            activity.finishActivity(33);
            ex.printStackTrace();
            activity.resetUserInput();
        } finally {
            // Runs on every exit, including the returns for a duplicate, a check launch or a
            // rejected type.
            accountManager.close();

            AppState.release();
        }
    }
}
