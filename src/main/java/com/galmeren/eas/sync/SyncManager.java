/*
 * Sends ActiveSync commands for one account and stores what comes back. Every command follows the
 * same path: ProvisionHelper.prepare, a request string from PolicyBuilder (or built here),
 * ProvisionHelper.encode, then PingSender.sendRequest, which returns a Vector of response tokens
 * or null. MailSyncParser reads those tokens, and MailStatusUpdater saves the folder keys that
 * result. performSync is the main entry point: it loads the folder state, may run an initial Sync,
 * pushes queued read-state and deletion changes, then runs syncEmails or estimateAndSync and
 * records the sync time. EASSync.suppressAlerts acts as a cancel flag and is checked before and
 * after most requests.
 */
package com.galmeren.eas.sync;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.db.EmailDatabase;
import com.galmeren.eas.db.SyncKeyDao;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.encoding.ProvisionHelper;
import com.galmeren.eas.request.PolicyBuilder;
import com.galmeren.eas.ping.PingSender;
import com.galmeren.eas.schedule.CalendarEvent;
import com.galmeren.eas.schedule.ConfigManager;
import com.galmeren.eas.sorting.Base64Encoder;
import com.galmeren.eas.sorting.HashUtil;
import com.galmeren.eas.sync2.AccountManager;
import com.galmeren.eas.sync2.MailStatusUpdater;
import com.galmeren.eas.mobcon.provider.AttachmentProvider;
import com.galmeren.eas.mobcon.service.PingService;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;
import com.galmeren.eas.mobcon.ui.activity.email.ComposeAttachment;
import com.galmeren.eas.mobcon.ui.activity.email.MailOps;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This is the synchronizer class, which sends most of the EAS commands.
 */
public final class SyncManager {
    /**
     * Shared by every instance. shouldRetry lowers it by one each time an estimate for a folder
     * other than the Inbox reports more than 200 changes, and never takes it below 1. With the
     * starting value of 3, at most two re-estimates happen before syncEmails runs.
     */
    public static short retryLimit = 3;
    /**
     * Holds one SyncManager per email address, filled lazily by getInstanceFor. This map is
     * separate from the single instance that getInstance returns.
     */
    private static ConcurrentHashMap instances = new ConcurrentHashMap();
    public static boolean paused = false;
    /**
     * context, callbackHandler, account, folder and syncKey are written together by syncEmails
     * just before it posts message 1 to retryHandler. They therefore describe the last sync handed
     * to the retry path, and each later hand-off overwrites them.
     */
    Context context;
    Handler callbackHandler;
    Account account;
    String folder;
    String syncKey;
    /**
     * Created on first use by getInstance. getInstanceFor never returns this object.
     */
    static SyncManager instance = null;

    private ComposeAttachment pendingAttachment = null;
    /**
     * Started in the constructor with a reference to this instance.
     */
    private SyncThread syncThread;
    /**
     * syncEmails posts message 1 here when a folder sync ends without more data. It must be
     * assigned before that path is reached, or the post throws NullPointerException.
     */
    public Handler retryHandler;

    /**
     * Overwritten by checkMailStatus, checkDeletedMails and syncEmails with a token read from the
     * latest Sync response.
     */
    private String lastStatus = "";
    /**
     * Reset to false at the start of every performSync and set to true only when the initial
     * runSync is needed. Later in performSync it selects between estimateAndSync and a direct
     * syncEmails.
     */
    boolean needsRefresh = false;

    /**
     * Each construction starts a new SyncThread. getInstance and every new email passed to
     * getInstanceFor therefore add one running thread.
     */
    public SyncManager() {
    	syncThread = new SyncThread(this);
    	syncThread.start();
    }

    /**
     * Send a request to the ActiveSync server to fetch a message with a given
     * server id and collection id
     *
     * @param collectionId - folder id where this message exists
     * @param serverId - server id of message
     * @return MailItem
     */
    public static MailItem fetchItem(Context context, Account acct, String collectionId, String serverId, String type, String contentType) {
    	// Protocol 2.5 has no ItemOperations command, so such accounts fetch the item through Sync
    	// and get a record-shaped response instead of a bare body.
    	String command;
    	if (acct.getProtocolVersion().equals("2.5")) {
    		command = "Sync";
    	} else {
    		command = "ItemOperations";
    	}
        PingSender ps = new PingSender();

        // Only newer protocols get the extra PingSender preparation. The 2.5 path sends without
        // it.
        if (!acct.getProtocolVersion().equals("2.5")) {
        	ps.prepare();
        }
        ProvisionHelper.prepare();
        PolicyBuilder pb = PolicyBuilder.getInstance();
        String request = pb.buildItemRequest(context, acct, collectionId, serverId, type, contentType);
        // sendRequest returns null when nothing usable came back. In that case, and when alerts
        // are suppressed, the method returns null.
        Vector ret = ps.sendRequest(
                context,
                acct,
                command,
                ProvisionHelper.encode(request)
        );
        MailItem item = null;

        // For 2.5 the whole token list is parsed as a mail record. For newer protocols the first
        // token is taken as the body and the status is forced to "0"; for example, a response of
        // one token yields an item with that body and status "0". An empty Vector yields null.
        if ((!EASSync.suppressAlerts) && (ret != null)) {
        	if (acct.getProtocolVersion().equals("2.5")) {
        		item = MailSyncParser.getInstance().parseRecord(acct, ret);
        	} else if (ret.size() > 0) {
        		item = new MailItem();
        		item.setBody((String)ret.elementAt(0));
        		item.setStatus("0");
        	}
        }
        System.gc();
        return item;
    }

    /**
     * Fetches an item with a given server id and collection id, using the
     * given timeout for the request.
     */
    public static MailItem fetchItemWithTimeout(
            Context context,
            Account acct,
            String collectionId,
            String serverId,
            String contentType,
            short timeoutSeconds
    ) {
    	// The command choice is the same as in fetchItem. However, this variant never calls
    	// ps.prepare, and it builds the request without the type argument.
    	String command;

    	if (acct.getProtocolVersion().equals("2.5")) {
    		command = "Sync";
    	} else {
    		command = "ItemOperations";
    	}
        PingSender ps = new PingSender();
        // The timeout applies only to this PingSender. Other requests keep their own default.
        ps.setTimeout(timeoutSeconds);

        ProvisionHelper.prepare();
        PolicyBuilder pb = PolicyBuilder.getInstance();
        String request = pb.buildItemRequest(
                context,
                acct,
                collectionId,
                serverId,
                contentType
        );
        Vector ret = ps.sendRequest(
                context,
                acct,
                command,
                ProvisionHelper.encode(request)
        );
        MailItem item = null;

        // Unlike fetchItem, the first token becomes the body even for protocol 2.5, and no status
        // is set on the item.
        if ((!EASSync.suppressAlerts) && (ret != null) && (ret.size() > 0)) {
            item = new MailItem();
            item.setBody((String)ret.elementAt(0));
        }

        System.gc();
        return item;
    }

    /**
     * Requests the account settings from the server.
     */
    public static Vector fetchSettings(Context context, Account acct) {
        // Callers always get a Vector, never null. It is empty when the request is cancelled or
        // returns nothing, and otherwise holds MailSyncParser.buildSummary's result.
        Vector folders = new Vector();
        PingSender ps = new PingSender();
        ProvisionHelper.prepare();
        PolicyBuilder pb = PolicyBuilder.getInstance();
        String request = pb.buildSettingsRequest();

        Vector ret = ps.sendRequest(
                context,
                acct,
                "Settings",
                ProvisionHelper.encode(request)
        );

        if ((!EASSync.suppressAlerts) && (ret != null)) {
        	MailSyncParser p = MailSyncParser.getInstance();
        	folders = p.buildSummary(ret);
        }

        return folders;
    }

    public static Vector moveItems(Context context, Account acct, String sourceFolderId, String[] itemIds, String destFolderId) {
        Vector folders = new Vector();
        PingSender ps = new PingSender();
        ProvisionHelper.prepare();

        // One MoveItems request covers every id in itemIds, all moving from sourceFolderId to
        // destFolderId.
        String request = buildMoveList(sourceFolderId, itemIds, destFolderId);

        Vector ret = ps.sendRequest(
                context,
                acct,
                "MoveItems",
                ProvisionHelper.encode(request)
        );

        if ((!EASSync.suppressAlerts) && (ret != null)) {
        }

        return folders;
    }

    public static void respondMeeting(Context context, Account acct, int status,  MailItem meeting, int reqType) throws SyncException {
   PingSender ps = new PingSender();
   ProvisionHelper.prepare();
   PolicyBuilder pb = PolicyBuilder.getInstance();
   // The response request is built from the reply status, the meeting's server id and the account
   // address.
   String req = PolicyBuilder.buildMeetingResponse(context, status, meeting.getServerId(), acct.getEmail());

   Vector ret = ps.sendRequest(
           context,
           acct,
           "MeetingResponse",
           ProvisionHelper.encode(req)
   );

   // A parse failure surfaces as SyncException carrying the IOException text. A null calendar
   // event ends the method without sending any mail.
   if ((!EASSync.suppressAlerts) && (ret != null)) {
       CalendarEvent calEvt = null;
       try {
         MailSyncParser p = MailSyncParser.getInstance();
         calEvt = p.parseResponse(context, acct, ret, meeting, status);
       } catch (IOException ioe) {
      throw new SyncException("IOException: " + ioe.toString());
       }

       if (calEvt != null) {
   // ProgressView.handler is a static handler and must exist before a meeting reply is parsed,
   // because message 15 is posted to it.
   ProgressView.handler.sendEmptyMessage(15);

			// The send request receives the reply status shifted by 3, so status 1 is passed as 4,
			// together with the event's UID.
			String sSendDetails = PolicyBuilder.getInstance().buildSendRequest(context, acct, calEvt, status + 3, calEvt.getUid());
			// The SendMail details use a three-slot layout: the message text, an empty second
			// slot, and reqType as a string. sendWithAttachments uses the same shape.
			Vector details = new Vector();
			details.add(sSendDetails);
			details.add("");
			details.add("" + reqType);
			// If the user cancelled, ret keeps the MeetingResponse result and no mail is sent. The
			// check below then sees suppressAlerts and skips the delete.
			ret = (EASSync.suppressAlerts) ? ret :(new PingSender()).sendRequest(context,acct, "SendMail", details);

			if (!(EASSync.suppressAlerts) && (ret != null)) {
				// The local meeting mail is removed only after a SendMail reply came back without
				// cancellation.
				MailOps.deleteEmail(context, meeting);
			}
		}
   }
    }

    public static void sendWithAttachments(Context context, Account acct, MailItem msg, String action, int reqType, ArrayList attachments) throws SyncException {
    	PingSender ps = new PingSender();

		try{
			// May throw SyncException when the attachments exhaust memory. The attachment list is
			// also emptied entry by entry while the message is built.
			String sSendDetails = buildMessage(msg, attachments);
			Vector details = new Vector();

			details.add(sSendDetails);
			String sFolderType="";
			// Items with a non-zero type are addressed by "&LongId=" followed by the server id.
			// Type 0 uses both ids, so collection 5 with server id 5:12 gives
			// "&CollectionId=5&ItemId=5:12".
			if(msg.getType()!=0){
				sFolderType +="&LongId=";
			}else{
				sFolderType +="&CollectionId="+ msg.getCollectionId();
				sFolderType +="&ItemId=";
			}
			details.add(sFolderType + msg.getServerId());
			details.add("" + reqType);
			// The details go to sendRequest without ProvisionHelper.encode, and the reply is not
			// inspected.
			ps.sendRequest(context, acct, action, details);
		}catch(OutOfMemoryError e){
			throw new SyncException("Device is running Out of Memory, remove some of the attachments and try again");
		}
    }

    /**
     * Wipes local state for one account before a full resync. It clears the cached inbox list and
     * parser progress, cancels notification 1, and empties the account's mail, read-state and
     * deleted-items tables. It also deletes attachment files and resets the stored Inbox key.
     */
    private static void clearAccountData(Context context, String email) {
    	EmailDatabase emailDB = new EmailDatabase(context);

    	try{
    		PingService.inboxMails = null;
    		MailSyncParser.progressCount = 0;
	    	NotificationManager notificationManager = (NotificationManager)context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
	    	notificationManager.cancel(1);

	        // Each per-account table name ends in HashUtil.hashOf(email). The main mail table is
	        // named by the hash alone, and the queue tables add a prefix.
	        emailDB.deleteAllRows("" +HashUtil.hashOf(email));
	        emailDB.deleteAllRows("DB_EAS_READSTATUS" +HashUtil.hashOf(email));
	        emailDB.deleteAllRows("DB_EAS_DELETEDITEMS" +HashUtil.hashOf(email));

	        // getDatabasePath only builds a File. listFiles returns null when no such directory
	        // exists, which the check below covers.
	        File[] files = context.getDatabasePath("Attachment.db_att").listFiles();

	        if(files != null){
		        for (int index=0; index < files.length; index++) {
		        	File f = files[index];
		        	f.delete();
		        }
	        }
	        AttachmentProvider.deleteAll();

	        // Writes "0", the SyncKey value ActiveSync uses to request a fresh initial sync, so
	        // the next Inbox sync starts over.
	        MailStatusUpdater.getInstance().updateFolder(context, "Inbox", "0", email);
    	}finally{
    		// The database is closed even if a delete throws.
    		emailDB.close();
    	}
    }

    /**
     * Decrements the retry limit when the estimate reports more than 200
     * changes.
     *
     * @return true if the estimate should be sent once again
     */
    private static boolean shouldRetry(int iTotalChanges) {
    	// The result is true only when the count exceeds 200 and retryLimit is still above 1.
    	// Starting from 3, the calls return true (limit 2), true (limit 1), then false. Any count
    	// of 200 or less returns false without touching the limit.
    	boolean bStatus_4 = false;

    	try{
	        if (iTotalChanges > 200) {
	            if (retryLimit > 1) {
	                retryLimit--;
	                bStatus_4 = true;
	            }else{
	            	bStatus_4 = false;
	            }
	        }
	    }catch (Exception e) {
	        e.printStackTrace();
	        bStatus_4 = true;
	    }

    	return bStatus_4;
    }


    /**
     * to check the iTotalChanges from Estimate,and changing the EMAIL_FILTERS
     *  code respectively.
     *
     * @return true if the EMAIL_FILTERS code was incremented
     */
    private static boolean advanceEmailFilter(Context context, int iTotalChanges, String email) {
    	// Only estimates under 200 changes can raise the filter; exactly 200 returns false. The
    	// code read from the first row of the per-account settings table goes up by one for values
    	// 1 to 4, which returns true. A value of 5 stays at 5, and any other value is written back
    	// unchanged; both of those return false.
    	boolean bStatus_4_5 = false;
    	String FIELD_EMAIL_FILTERS = "EMAIL_FILTERS";
    	String TABLE_EAS_SETTINGS = "DB_EAS_SETTINGS" + HashUtil.hashOf(email);

    	AccountDatabase db = new AccountDatabase(context);

    	try{

	        if (iTotalChanges < 200) {

	            try{
		            Cursor curs = db.getAccounts(TABLE_EAS_SETTINGS);
		            // The result of moveToFirst is not checked. An empty settings table throws
		            // inside the inner try, the exception is printed, and false is returned.
		            curs.moveToFirst();
		            int limit = curs.getInt(curs.getColumnIndexOrThrow(FIELD_EMAIL_FILTERS));
		            curs.close();

		            String[] sub = new String[1];
		            String[] fields = new String[1];

		            fields[0] = FIELD_EMAIL_FILTERS;
		            sub[0] = "" + limit;

		            switch (limit) {
		                case 1: sub[0] = "" + 2; bStatus_4_5 = true; break;
		                case 2: sub[0] = "" + 3; bStatus_4_5 = true; break;
		                case 3: sub[0] = "" + 4; bStatus_4_5 = true; break;
		                case 4: sub[0] = "" + 5;  bStatus_4_5 = true;break;
		                case 5: sub[0] = "" + 5; break;

		                default:
		                	break;
		            }
		            // The value is written back even when it did not change.
		            db.updateRows(TABLE_EAS_SETTINGS, fields, sub);
	            }catch(Exception e){
		        	e.printStackTrace();
		        }
	        }

    	} finally{
    		// The database closes whether or not the inner block threw.
    		db.close();
    	}

        return bStatus_4_5;
    }

    /**
     * Sends a Settings update request to the server.
     */
    public static boolean updateSettings(
            Context context,
            Account acct,
            String recipient,
            String replyMessage,
            String textMessage,
            int[] enabled,
            String endDate,
            String startDate
    ) {
        PingSender ps = new PingSender();
        ProvisionHelper.prepare();
        String request = PolicyBuilder.getInstance()
                .buildSettingsUpdate(
                        recipient,
                        replyMessage,
                        textMessage,
                        enabled,
                        endDate,
                        startDate
                );

        Vector ret = ps.sendRequest(
                context,
                acct,
                "Settings",
                ProvisionHelper.encode(request)
        );

        // success becomes true whenever a reply arrived and alerts were not suppressed. The token
        // lookup is the only use made of the reply.
        boolean success = false;

        if ((!EASSync.suppressAlerts) && (ret != null)) {
        	String syncKey = ((String)ret.elementAt(ret.indexOf("", ret.indexOf("") + 1) + 1)).toString();
            success = true;
        }

        return success;
    }

    /**
     * Sends an initial Sync request for a folder. On status 3 the account data
     * is cleared and a full synchronization is started again.
     */
    private synchronized void runSync(
            Context context,
            Account acct,
            String collectionId,
            String requestedSync,
            Handler handleFetch
    ) {
    	// Uses the buildSyncRequest overload taking (context, collectionId, requestedSync, acct).
    	// syncEmails calls a different overload.
    	if (!EASSync.suppressAlerts) {
    		PingSender ps = new PingSender();
			ProvisionHelper.prepare();
			PolicyBuilder pb = PolicyBuilder.getInstance();
			String request = pb.buildSyncRequest(
			        context,
			        collectionId,
			        requestedSync,
			        acct
			);
			Vector ret = ps.sendRequest(
			            context,
			            acct,
			            "Sync",
			            ProvisionHelper.encode(request)
			);

			if ((!EASSync.suppressAlerts) && (ret != null)) {
		    	// The status is the token right after the first marker token, and both branches
		    	// also require that marker at a position above 0. Status 1 hands the response to
		    	// processNotice. Status 3 is the ActiveSync code for an invalid sync key.
		    	String status = ret.elementAt(ret.indexOf("") + 1).toString();
		        if (status.equals("1") && ret.indexOf("") > 0) {
		            MailSyncParser parser = MailSyncParser.getInstance();
		            parser.processNotice(context, ret, collectionId, acct);
		        } else if (status.equals("3") && ret.indexOf("") > 0) {
			          if (handleFetch != null) {
			      // Message 27 tells the caller's handler that local data is about to be cleared.
			      handleFetch.sendEmptyMessage(27);
			          }
		            clearAccountData(context, acct.getEmail());
		            // Restarts the whole folder sync after the wipe. Because Java monitors are
		            // re-entrant, this nested call into the synchronized performSync on the same
		            // thread does not block.
		            performSync(context, acct, collectionId, requestedSync, handleFetch);
		        }
		    }
    	}
    }


    private synchronized void estimateAndSync(
            Context context,
            Account acct,
            String collectionId,
            String requestedSync,
            Handler handleFetch
    ) {
    	if (!EASSync.suppressAlerts) {
    		// If the response lacks the count marker, iTotalChanges stays 0 and the status-1
    		// branch syncs nothing.
    		int iTotalChanges = 0;
    		PingSender ps = new PingSender();
    		ProvisionHelper.prepare();
    		PolicyBuilder pb = PolicyBuilder.getInstance();
    		String request = pb.buildEstimateRequest(context, collectionId, requestedSync, acct);

    		Vector ret = ps.sendRequest(
    		            context,
    		            acct,
    		            "GetItemEstimate",
    		            ProvisionHelper.encode(request)
    		);

    		if ((!EASSync.suppressAlerts) && (ret != null)) {
		    	String status = ret.elementAt(ret.indexOf("") + 1).toString();
		    	if (status.equals("1")) {
		    		if (ret.contains(""))
		    			iTotalChanges =Integer.parseInt(ret.elementAt(ret.indexOf("")+1).toString());
		    		// The tokens are released before any further request; the later branches no
		    		// longer need them.
		    		ret.removeAllElements();


		    		if(iTotalChanges>0){
		    			if(collectionId.equalsIgnoreCase("Inbox") ){
		    				// For the Inbox, each re-estimate follows a successful filter raise.
		    				// The filter stops at 5, so at most four extra estimates happen. For
		    				// example, 50 changes with filter 3 raises it to 4 and estimates
		    				// again; if still under 200, it goes to 5 and estimates again; then
		    				// advanceEmailFilter returns false and syncEmails runs.
		    				if (advanceEmailFilter(context,iTotalChanges, acct.getEmail())) {
		    					//estimate again with the incremented email filter code
		    	    			estimateAndSync(context, acct, collectionId, requestedSync, handleFetch);
		    	    		}else{
		    	    		    syncEmails(context, acct, collectionId, requestedSync, handleFetch);
		    	    		}

		    			}else{
		    					// Other folders re-estimate only while shouldRetry allows it,
		    					// which is bounded by the shared retryLimit.
		    					if(shouldRetry(iTotalChanges)){
		                            //estimate once again
		                           estimateAndSync(context, acct, collectionId, requestedSync, handleFetch);
		      			    	}else{
				    	    		syncEmails(context, acct, collectionId, requestedSync, handleFetch);
				    	    	}
		    			}

			    	}
		    	}else if (status.equals("4")) {
		    		// Status 4 takes the same wipe-and-restart path that status 3 takes for Sync,
		    		// but restarts with runSync instead of performSync.
		    		ret.removeAllElements();

		    		if (handleFetch != null){handleFetch.sendEmptyMessage(27);}
		            clearAccountData(context, acct.getEmail());
		            runSync(context, acct, collectionId, requestedSync, handleFetch);
		    	} else if (ret.indexOf("Email") >= 0 || (Double.parseDouble(acct.getProtocolVersion()) > Double.parseDouble("12.0"))) {
		    		String folderKey = ret.elementAt(ret.indexOf("") + 1).toString();
		    		ret.removeAllElements();
		    		if (!folderKey.startsWith("")) {
		    			// Only the Inbox has its own key slot. Every other folder shares the
		    			// "SFolders" slot, matching performSync's loadCollectionState.
		    			if(collectionId.equals("Inbox")) {
							MailStatusUpdater.getInstance().updateFolder(context, "Inbox", folderKey, acct.getEmail());
		    			} else {
		    				MailStatusUpdater.getInstance().updateFolder(context, "SFolders", folderKey, acct.getEmail());
		    			}
		    		}
		    	}
		    }
    	}
    }

    /**
     * Pushes queued read-state changes with a Sync built by buildStatusRequest. The reply handling
     * matches checkDeletedMails, so a change to one usually belongs in both.
     */
    private void checkMailStatus(
    		Context context,
    		Account acct,
    		String collectionId,
    		String requestedSync,
    		Handler handleFetch
    ) {
    	if (!EASSync.suppressAlerts) {
    		PingSender ps = new PingSender();
    		ProvisionHelper.prepare();
    		PolicyBuilder pb = PolicyBuilder.getInstance();
    		String request = pb.buildStatusRequest(context, acct);

    		Vector ret = ps.sendRequest(
    		            context,
    		            acct,
    		            "Sync",
    		            ProvisionHelper.encode(request)
    		);


    		// An empty reply is treated like no reply, and nothing happens.
    		if ((!EASSync.suppressAlerts) && (ret != null) && ret.size() > 0) {
		    	String status = ret.elementAt(ret.indexOf("") + 1).toString();
		    	if (status.equals("1")) {
		    		int size = ret.size();
		    		// Checks fixed token positions 10 and 8 for "1". Requiring more than 11 tokens
		    		// keeps the later reads of positions 9 and 11 in range.
		    		if ((size > 11 && ret.elementAt(10).equals("1")) ||(size > 11 && ret.elementAt(8).equals("1"))) {
		    			lastStatus = ret.elementAt(ret.indexOf("") + 1).toString();
		    			lastStatus = ret.elementAt(ret.indexOf("") + 1).toString();

		    			if (ret.indexOf("") > 0 ||
		    					ret.elementAt(11).equals("") || ret.elementAt(9).equals("")) {
		    				 lastStatus = ret.elementAt(ret.indexOf("") + 1).toString();
			    			 String folderKey2 = ret.elementAt(ret.indexOf("") + 1).toString();
			    		     // syncMessages stores the returned items and reports whether more
			    		     // remain. A true result makes syncEmails keep pulling this folder.
			    		     boolean moreAvailable = MailSyncParser.getInstance().syncMessages(
			    		                context,
			    		                acct,
			    		                ret,
			    		                collectionId,
			    		                handleFetch
			    		 	 );

			    		     ret.removeAllElements();

			    			   	if ((moreAvailable)){
		    			   		syncEmails(context, acct, collectionId, requestedSync, handleFetch);
		    			   	}else{

		    			   	if (!EASSync.suppressAlerts) {
		    			   		// The folder key is read before the tokens are cleared, so it is
		    			   		// still available after removeAllElements.
		    			   		if (!folderKey2.startsWith("")) {
		    			   			if(collectionId.equals("Inbox")) {
		    							MailStatusUpdater.getInstance().updateFolder(context, "Inbox", folderKey2, acct.getEmail());
		    			   			} else {
		    			   				MailStatusUpdater.getInstance().updateFolder(context, "SFolders", folderKey2, acct.getEmail());
		    			   			}
		    			   		}
		    			   	}
		    			   	}
		    			}else if (ret.indexOf("Email") >= 0 || (Double.parseDouble(acct.getProtocolVersion()) > Double.parseDouble("12.0"))) {
		    				String folderKey = ret.elementAt(ret.indexOf("") + 1).toString();
				    		ret.removeAllElements();
				    		if (!folderKey.startsWith("")) {
				    			if(collectionId.equals("Inbox")) {
									MailStatusUpdater.getInstance().updateFolder(context, "Inbox", folderKey, acct.getEmail());
				    			} else {
				    				MailStatusUpdater.getInstance().updateFolder(context, "SFolders", folderKey, acct.getEmail());
				    			}
				    		}
		    			}
		    		}else if (ret.indexOf("Email") >= 0 || (Double.parseDouble(acct.getProtocolVersion()) > Double.parseDouble("12.0"))) {
		    		String folderKey = ret.elementAt(ret.indexOf("") + 1).toString();
		    		if (!folderKey.startsWith("")) {
		    			if(collectionId.equals("Inbox")) {
							MailStatusUpdater.getInstance().updateFolder(context, "Inbox", folderKey, acct.getEmail());
		    			} else {
		    				MailStatusUpdater.getInstance().updateFolder(context, "SFolders", folderKey, acct.getEmail());
		    			}
		    		}
		    	 }

		    	} else if (status.equals("3")) {
		    		// As in runSync, status 3 wipes the account and restarts with an initial Sync.
		    		if (handleFetch != null) {handleFetch.sendEmptyMessage(27);}
		    		clearAccountData(context, acct.getEmail());
		    		runSync(context, acct, collectionId, requestedSync, handleFetch);
		    	}
		    }
    	}
    }

    /**
     * Pushes queued deletions with a Sync built by buildDeleteRequest. Everything after the
     * request matches checkMailStatus.
     */
    private void checkDeletedMails(
    		Context context,
    		Account acct,
    		String collectionId,
    		String requestedSync,
    		Handler handleFetch
    ) {
    	if (!EASSync.suppressAlerts) {
    		PingSender ps = new PingSender();
    		ProvisionHelper.prepare();
    		PolicyBuilder pb = PolicyBuilder.getInstance();
    		String request = pb.buildDeleteRequest(context, acct);

    		Vector ret = ps.sendRequest(
    		            context,
    		            acct,
    		            "Sync",
    		            ProvisionHelper.encode(request)
    		);


    		if ((!EASSync.suppressAlerts) && (ret != null) && ret.size() > 0) {
		    	String status = ret.elementAt(ret.indexOf("") + 1).toString();
		    	if (status.equals("1")) {
		    		int size = ret.size();
		    		// Same fixed-position test as checkMailStatus: tokens 10 or 8 must be "1" in a
		    		// reply of more than 11 tokens.
		    		if ((size > 11 && ret.elementAt(10).equals("1")) ||(size > 11 && ret.elementAt(8).equals("1"))) {
		    			lastStatus = ret.elementAt(ret.indexOf("") + 1).toString();
		    			lastStatus = ret.elementAt(ret.indexOf("") + 1).toString();

		    			if (ret.indexOf("") > 0 ||
		    					ret.elementAt(11).equals("") || ret.elementAt(9).equals("")) {
		    				 lastStatus = ret.elementAt(ret.indexOf("") + 1).toString();
			    			 String folderKey2 = ret.elementAt(ret.indexOf("") + 1).toString();
			    		     // Returns whether more items remain. If so, syncEmails continues;
			    		     // otherwise the folder key below is stored.
			    		     boolean moreAvailable = MailSyncParser.getInstance().syncMessages(
			    		                context,
			    		                acct,
			    		                ret,
			    		                collectionId,
			    		                handleFetch
			    		 	 );

			    		     ret.removeAllElements();

			    			   	if ((moreAvailable)){
		    			   		syncEmails(context, acct, collectionId, requestedSync, handleFetch);
		    			   	}else{

		    			   	if (!EASSync.suppressAlerts) {
		    			   		if (!folderKey2.startsWith("")) {
		    			   			if(collectionId.equals("Inbox")) {
		    							MailStatusUpdater.getInstance().updateFolder(context, "Inbox", folderKey2, acct.getEmail());
		    			   			} else {
		    			   				MailStatusUpdater.getInstance().updateFolder(context, "SFolders", folderKey2, acct.getEmail());
		    			   			}
		    			   		}
		    			   	}
		    			   	}
		    			}else if (ret.indexOf("Email") >= 0 || (Double.parseDouble(acct.getProtocolVersion()) > Double.parseDouble("12.0"))) {
		    				String folderKey = ret.elementAt(ret.indexOf("") + 1).toString();
				    		ret.removeAllElements();
				    		if (!folderKey.startsWith("")) {
				    			if(collectionId.equals("Inbox")) {
									MailStatusUpdater.getInstance().updateFolder(context, "Inbox", folderKey, acct.getEmail());
				    			} else {
				    				MailStatusUpdater.getInstance().updateFolder(context, "SFolders", folderKey, acct.getEmail());
				    			}
				    		}
		    			}
		    		}else if (ret.indexOf("Email") >= 0 || (Double.parseDouble(acct.getProtocolVersion()) > Double.parseDouble("12.0"))) {
		    		String folderKey = ret.elementAt(ret.indexOf("") + 1).toString();
		    		if (!folderKey.startsWith("")) {
		    			if(collectionId.equals("Inbox")) {
							MailStatusUpdater.getInstance().updateFolder(context, "Inbox", folderKey, acct.getEmail());
		    			} else {
		    				MailStatusUpdater.getInstance().updateFolder(context, "SFolders", folderKey, acct.getEmail());
		    			}
		    		}
		    	 }

		    	} else if (status.equals("3")) {
		    		// Status 3 triggers the same wipe and runSync restart.
		    		if (handleFetch != null) {handleFetch.sendEmptyMessage(27);}
		    		clearAccountData(context, acct.getEmail());
		    		runSync(context, acct, collectionId, requestedSync, handleFetch);
		    	}
		    }
    	}
    }

    public final Vector search(
            Context context,
            Account acct,
            String query,
            String maxbItems,
            String mailBodyOnly,
            String PagingSizeMobile,
            boolean details,
            int rangeEnd
    ) {
        // Returns null when cancelled or when no reply came. Otherwise the Vector holds the
        // MailItems found, possibly none.
        Vector results = new Vector();

        if (!EASSync.suppressAlerts) {
            PingSender ps = new PingSender();
            ProvisionHelper.prepare();
            PolicyBuilder pb = PolicyBuilder.getInstance();
            String request = pb.buildSearchRequest(query, maxbItems, mailBodyOnly, PagingSizeMobile, details, rangeEnd, acct);

            Vector ret = ps.sendRequest(
                        context,
                        acct,
                        "Search",
                        ProvisionHelper.encode(request)
            );

            if ((!EASSync.suppressAlerts) && (ret != null)) {
		        // Here the status token follows the second occurrence of the marker, found by
		        // searching again from just past the first.
		        String status = ret.elementAt(ret.indexOf("", ret.indexOf("") + 1) + 1).toString();

		        if (status.equals("1")) {
		                MailSyncParser p = MailSyncParser.getInstance();

		                MailItem[] searchItem = p.parseRecords(ret);

		                if (searchItem != null) {
		                    for (int i = 0, count = searchItem.length; i < count; ++i) {
		                        // Results stop being added the moment the user cancels, so a
		                        // partial page can be returned.
		                        if (!EASSync.suppressAlerts) {
		                            results.addElement(searchItem[i]);
		                        } else {
		                            break;
		                        }
		                    }
		                }

		                // When more results exist, the next page is fetched recursively in steps
		                // of 24. With rangeEnd 0 and 60 results, the pages end at 24, 48, then 60,
		                // and the last call stops because 60 is not above 60. Recursion also stops
		                // once a page would end at 100 or more, so with 500 results the last
		                // request starts at 96.
		                if (!ret.lastElement().equals("")) {
		                    String range = ret.elementAt(ret.indexOf("") + 1).toString().trim();
		                    int totalSearch = Integer.parseInt(range);
		                    int totalResults = ((rangeEnd + 24) > totalSearch) ? totalSearch : (rangeEnd + 24);

		                    if ((totalSearch > totalResults) && (totalResults < 100)) {
		                        Vector moreResults = search(context, acct, query, maxbItems, mailBodyOnly, PagingSizeMobile, details, totalResults);
                        // A nested search that was cancelled returns null and is skipped, so the
                        // pages collected so far are kept.
                        if (moreResults != null) {
                            results.addAll(moreResults);
                        }
		                    }
		                }
		        }
            } else {
                results = null;
            }
        } else {
            results = null;
        }

        return results;
    }

    /**
     * Runs a full synchronization of a folder: pending read status and
     * deletion updates of the Inbox are sent first, then the mails are synced.
     *
     * @param acct - The account to be synchronized
     * @param collectionId - The folder to be synchronized
     */
    public final synchronized void performSync(
            Context context,
            Account acct,
            String collectionId,
            String requestedSync,
            Handler handleFetch
    ) {
    	// Both database helpers are closed in the finally block, whatever path the sync takes.
    	SyncKeyDao sSyncKey = new SyncKeyDao(context);
    	EmailDatabase emailDB = new EmailDatabase(context);

    	try{
	        if (!EASSync.suppressAlerts){
	            if (handleFetch != null) {
	                // Messages 11, 12 and, in syncEmails, 7 are posted only when a handler was
	                // given.
	                handleFetch.sendEmptyMessage(11);
	            }

	            // The Inbox test trims collectionId here. The folder-key branches in the sync
	            // methods compare it untrimmed.
	            if(collectionId.trim().equals("Inbox")) {
				sSyncKey.loadCollectionState("Inbox", acct.getEmail());
			} else {
    				sSyncKey.loadCollectionState("SFolders", acct.getEmail());
				}

	            needsRefresh = false;

    	    	// When AccountManager reports status "0", the folder first gets an initial Sync,
    	    	// and the rest of the run goes through the estimate path.
    	    	if(AccountManager.getInstance().getStatus()!=null){
	    	    	if (AccountManager.getInstance().getStatus().equals("0")) {
	    	            // status "0": run the initial sync first
	    	            needsRefresh = true;
	    	            runSync(context, acct, collectionId, requestedSync, handleFetch);
	    	    	}
    	    	}

	            if (handleFetch != null) {
	                handleFetch.sendEmptyMessage(12);
	            }



	            if(collectionId.trim().equals("Inbox")) {
	            	String sTempEmailId = "";

		    		// The queue table is emptied after checkMailStatus returns, whether or not the
		    		// server accepted the changes.
		    		if(emailDB.countMails("DB_EAS_READSTATUS" +HashUtil.hashOf(acct.getEmail())) > 0){
		    			 checkMailStatus(context, acct, collectionId, requestedSync, handleFetch);
		    			 emailDB.deleteAllRows("DB_EAS_READSTATUS" +HashUtil.hashOf(acct.getEmail()));
		    		}

		    		if(emailDB.countMails("DB_EAS_DELETEDITEMS" +HashUtil.hashOf(acct.getEmail())) > 0){
		    			checkDeletedMails(context, acct, collectionId, requestedSync, handleFetch);
		    			// Each queued MAILID is updated in the main mail table, and its local copy
		    			// is moved to FOLDER_NAME "tab_personal_deleted". The queue is emptied
		    			// afterwards.
		    			Cursor resultSet = emailDB.selectAll("DB_EAS_DELETEDITEMS" +HashUtil.hashOf(acct.getEmail()));
		    			resultSet.moveToFirst();
		    			if (resultSet.moveToFirst()) {
			               do {
			                    sTempEmailId = resultSet.getString(resultSet.getColumnIndexOrThrow("MAILID"));
			                    emailDB.updateRows(
	                                "" + HashUtil.hashOf(acct.getEmail()),
			                    		"MAILID",
			                            sTempEmailId
			                    );
			                    emailDB.replaceRows(
			                            "DB_EAS_LOCAL_EMAIL" + HashUtil.hashOf(acct.getEmail()),
			                            "MAILID",
			                            sTempEmailId,
			                            "FOLDER_NAME",
			                            "tab_personal_deleted"
			                    );
			               } while (resultSet.moveToNext());
		    			}
		    			resultSet.close();
		    			emailDB.deleteAllRows("DB_EAS_DELETEDITEMS" +HashUtil.hashOf(acct.getEmail()));
		    		}
		    	}

         	   if (needsRefresh) {
         		   	 // Account types 14 to 17 skip GetItemEstimate and sync directly. All other
         		   	 // types estimate first, so the email filter or retry logic can run.
         		   	 switch (acct.getAccountType()) {
	         		   	case 14:
	         		   	case 15:
	         		   	case 16:
	         		   	case 17:
	         		   		syncEmails(context, acct, collectionId, requestedSync, handleFetch);
	         		   		break;
         		   		default:
			   				estimateAndSync(context, acct, collectionId, requestedSync, handleFetch);
         		   	}
         	   } else {
         		   syncEmails(context, acct, collectionId, requestedSync, handleFetch);
         	   }

	            // Only Inbox runs record an outcome. A finished run stores LAST_SYNC and clears
	            // ERROR. A run cancelled part-way keeps the old LAST_SYNC and stores the
	            // cancellation text in ERROR.
	            if(collectionId.trim().equals("Inbox")) {
	            	if (!EASSync.suppressAlerts) {
						Calendar nowCal = Calendar.getInstance();
						nowCal.setTime(nowCal.getTime());
						String TimeNow = ConfigManager.getInstance(context).formatTime(nowCal.getTimeInMillis(), true);
						String[] fields = {"LAST_SYNC", "ERROR"};
						String[] values = {TimeNow, ""};
						sSyncKey.updateSyncKey("Inbox",fields, values, acct.getEmail());
	            	} else {
						String[] fields = {"ERROR"};
						String[] values = {"Email Sync Cancelled"};
						sSyncKey.updateSyncKey("Inbox",fields, values, acct.getEmail());
	            	}
	            }
	            if (handleFetch != null) {
	            	System.gc();
	            	// With a handler, the inbox list and unread count cached in PingService are
	            	// reloaded from the database after the sync.
	            	PingService.inboxMails = MailOps.loadEmails(context, EASSync.dateField, "tab_inbox", acct.getEmail());
		            PingService.unreadCount = MailOps.countUnread(context, acct.getEmail());
	            }
	        }
    	}finally{
    		sSyncKey.close();
    		emailDB.close();
    	}
    }

    /**
     * Returns true only when a reply arrived, alerts were not suppressed, and the first token is
     * exactly "Success".
     */
    public synchronized final boolean sendCommand(
            Context context,
            Account acct,
            String folder,
            String detail,
            int type,
            String flg,
            String actn
    ) {
       PingSender ps = new PingSender();

       String[] strFields = {detail};
       Vector details = new Vector();

       if("".trim().length()>0){
           ProvisionHelper.prepare();
           details = ProvisionHelper.encode("");
       }

       // The details are sent unencoded in the order detail, folder, type, flg, as the command
       // named by actn.
       details.add(strFields[0]);
       details.add(folder);
       details.add("" + type);
       details.add(flg);
       Vector ret = ps.sendRequest(context, acct, actn, details);
       if (EASSync.suppressAlerts || ret == null || ret.size() <= 0 || !ret.elementAt(0).toString().equals("Success")){
    	   return false;
       }

       return true;
    }

    /**
     * Sends the pending read status and deletion updates of the Inbox to the
     * server.
     *
     * @param acct - The account to be synchronized
     * @param collectionId - The folder to be synchronized
     */
    public final void flushPendingUpdates(
    		Context context,
    		Account acct,
            String collectionId,
            String requestedSync,
            Handler handleFetch
    ) {
    	// Performs only the queue-pushing step of performSync, for the Inbox. The difference is
    	// that accounts of type 15 skip checkMailStatus, though their read-state queue is still
    	// emptied.
    	EmailDatabase emailDB = new EmailDatabase(context);

    	try{
	        if (!EASSync.suppressAlerts && collectionId.trim().equals("Inbox")) {
	        	String sTempEmailId = "";

	    		if(emailDB.countMails("DB_EAS_READSTATUS" +HashUtil.hashOf(acct.getEmail())) > 0){
	    			if (acct.getAccountType() != 15) {
	    				checkMailStatus(context, acct, collectionId, requestedSync, handleFetch);
	    			}

	    			emailDB.deleteAllRows("DB_EAS_READSTATUS" +HashUtil.hashOf(acct.getEmail()));
	    		}

	    		if(emailDB.countMails("DB_EAS_DELETEDITEMS" +HashUtil.hashOf(acct.getEmail())) > 0){
	    			checkDeletedMails(context, acct, collectionId, requestedSync, handleFetch);
	    			// Same local move as in performSync: each queued MAILID is updated in the main
	    			// table, its local copy is relabelled "tab_personal_deleted", and the queue is
	    			// cleared.
	    			Cursor resultSet = emailDB.selectAll("DB_EAS_DELETEDITEMS" +HashUtil.hashOf(acct.getEmail()));
	    			resultSet.moveToFirst();
	    			if (resultSet.moveToFirst()) {
		               do {
		                  sTempEmailId = resultSet.getString(resultSet.getColumnIndexOrThrow("MAILID"));
		                  emailDB.updateRows(
                                  "" + HashUtil.hashOf(acct.getEmail()),
		                    		"MAILID",
		                            sTempEmailId
		                  );
		                  emailDB.replaceRows(
                                  "DB_EAS_LOCAL_EMAIL" + HashUtil.hashOf(acct.getEmail()),
		                            "MAILID",
		                            sTempEmailId,
		                            "FOLDER_NAME",
		                            "tab_personal_deleted"
		                  );
		               } while (resultSet.moveToNext());
	    			}
	    			resultSet.close();
	    			emailDB.deleteAllRows("DB_EAS_DELETEDITEMS" +HashUtil.hashOf(acct.getEmail()));
	    		}
	    	}
    	}finally{
    		emailDB.close();
    	}

    }

    /**
     * Sends synchronization requests to the ActiveSync server for a given
     * folder until no more changes are available.
     *
     * @param acct - The account to be synchronized
     * @param collectionId - The folder to be synchronized
     */
    public final void syncEmails(
            Context context,
            Account acct,
            String collectionId,
            String requestedSync,
            Handler handleFetch
    ) {
        // Each pass sends one Sync for the folder. A continue asks again for more data, and a
        // break ends the sync. The loop also ends as soon as the user cancels.
        while (!(EASSync.suppressAlerts)) {
            if (handleFetch != null) {
            handleFetch.sendEmptyMessage(7);
            }

            PolicyBuilder pb = null;
            Vector ret = null;

            PingSender ps = new PingSender();
            ProvisionHelper.prepare();
            pb = PolicyBuilder.getInstance();
            // This buildSyncRequest overload takes (context, acct, collectionId, requestedSync).
            // runSync calls the other one.
            String request = pb.buildSyncRequest(
                    context,
                    acct,
                    collectionId,
                    requestedSync
            );

            ret = ps.sendRequest(context, acct, "Sync", ProvisionHelper.encode(request));


            if ((!EASSync.suppressAlerts) && (ret != null) && ret.size() > 0) {
		    	String status = ret.elementAt(ret.indexOf("") + 1).toString();
		    	if (status.equals("1")) {
		    		int size = ret.size();
		    		// Same fixed-position test of tokens 10 and 8 as in checkMailStatus.
		    		if ((size > 11 && ret.elementAt(10).equals("1")) ||(size > 11 && ret.elementAt(8).equals("1"))) {
		    			lastStatus = ret.elementAt(ret.indexOf("") + 1).toString();
		    			String folderKey2 = ret.elementAt(ret.indexOf("") + 1).toString();

		    			if (ret.contains("")) {
		    				// Messages are parsed only when the marker sits above position 0. When
		    				// nothing was parsed, the folder key is stored right away.
		    				boolean moreAvailable = ret.indexOf("") > 0;
		    				boolean synced = false;
		    				if (moreAvailable) {
		    					synced = MailSyncParser.getInstance().syncMessages(
		    					        context,
		    					        acct,
		    					        ret,
		    					        collectionId,
		    					        handleFetch
		    					);
		    				}

		    				ret.removeAllElements();

		    				if (!synced && !EASSync.suppressAlerts && !folderKey2.startsWith("")) {
		    					if(collectionId.equals("Inbox")) {
		    						MailStatusUpdater.getInstance().updateFolder(context, "Inbox", folderKey2, acct.getEmail());
		    					} else {
		    						MailStatusUpdater.getInstance().updateFolder(context, "SFolders", folderKey2, acct.getEmail());
		    					}
		    				}
		    				// Either signal of more data repeats the loop with a fresh Sync
		    				// request.
		    				if (moreAvailable || synced) {
		    					continue;
		    				}
		    				// hand the request over to the retry thread
		    				this.context = context;
		    				this.account = acct;
		    				this.folder = collectionId;
		    				this.syncKey = requestedSync;
		    				this.callbackHandler = handleFetch;

		    				retryHandler.sendEmptyMessage(1);
		    			} else if ((!ret.elementAt(11).equals("")) && (!ret.elementAt(9).equals(""))) {
		    				// In this branch only the folder key is stored; no messages are
		    				// parsed.
		    				if (ret.indexOf("Email") >= 0 || (Double.parseDouble(acct.getProtocolVersion()) > Double.parseDouble("12.0"))) {
		    					String folderKey = ret.elementAt(ret.indexOf("") + 1).toString();
		    					ret.removeAllElements();
		    					if (!folderKey.startsWith("")) {
		    						if(collectionId.equals("Inbox")) {
		    							MailStatusUpdater.getInstance().updateFolder(context, "Inbox", folderKey, acct.getEmail());
		    						} else {
		    							MailStatusUpdater.getInstance().updateFolder(context, "SFolders", folderKey, acct.getEmail());
		    						}
		    					}
		    				}
		    			} else {
		    				// Messages are parsed whenever the fixed-position test passed and the
		    				// tests above did not match. A true result repeats the loop; otherwise
		    				// the folder key is saved.
		    				boolean moreAvailable = MailSyncParser.getInstance().syncMessages(
		    				        context,
		    				        acct,
		    				        ret,
		    				        collectionId,
		    				        handleFetch
		    				);

		    				ret.removeAllElements();

		    				if (moreAvailable) {
		    					continue;
		    				}
		    				if (!EASSync.suppressAlerts && !folderKey2.startsWith("")) {
		    					if(collectionId.equals("Inbox")) {
		    						MailStatusUpdater.getInstance().updateFolder(context, "Inbox", folderKey2, acct.getEmail());
		    					} else {
		    						MailStatusUpdater.getInstance().updateFolder(context, "SFolders", folderKey2, acct.getEmail());
		    					}
		    				}
		    			}
		    		}else if (ret.indexOf("Email") >= 0 || (Double.parseDouble(acct.getProtocolVersion()) > Double.parseDouble("12.0"))) {
		    		String folderKey = ret.elementAt(ret.indexOf("") + 1).toString();
		    		if (!folderKey.startsWith("")) {
		    			if(collectionId.equals("Inbox")) {
							MailStatusUpdater.getInstance().updateFolder(context, "Inbox", folderKey, acct.getEmail());
		    			} else {
		    				MailStatusUpdater.getInstance().updateFolder(context, "SFolders", folderKey, acct.getEmail());
		    			}
		    		}
		    	 }

		    	} else if (status.equals("3")) {
		    		// Status 3 wipes the account and restarts with an initial Sync. The loop then
		    		// ends.
		    		if (handleFetch != null) {handleFetch.sendEmptyMessage(27);}
		    		clearAccountData(context, acct.getEmail());
		    		runSync(context, acct, collectionId, requestedSync, handleFetch);
		    	}
		    	// Every handled status other than the continue paths ends the loop after one
		    	// request.
		    	break;

		    } else {
            	// A null or empty reply, or a cancel seen after sending, also ends the loop.
            	break;
            }
        }
    }

    public static SyncManager getInstance() {
    	// The check and creation are not synchronized, and the first call also starts the
    	// instance's SyncThread.
    	if (instance == null) {
    		instance = new SyncManager();
    	}

    	return instance;
    }

    /**
     * email must be non-null, because ConcurrentHashMap rejects null keys with
     * NullPointerException. Repeated calls with the same address return the same instance.
     */
    public static SyncManager getInstanceFor(String email) {
    	SyncManager sync;

    	if (instances == null) {
    		instances = new ConcurrentHashMap();
    	}

    	if ((instances != null) && (instances.containsKey(email) == false)) {
    		sync = new SyncManager();
    		instances.put(email, sync);
    	} else {
    		sync = (SyncManager)instances.get(email);
    	}

    	return sync;
    }

    /**
     * The languages list holds ComposeAttachment entries, as the casts below show. A null or empty
     * list gives a single-part text/plain utf-8 message. Otherwise a multipart/mixed message is
     * built with a fixed boundary.
     */
    private static String buildMessage(MailItem msg, ArrayList languages) throws SyncException {
        StringBuffer out = new StringBuffer();
        out.append("X-Priority: ");
        out.append(msg.getImportance());

        boolean multipart  = false;
        int attachments = 0;

        if ((languages != null) && (languages.size() > 0)) {
            multipart = true;
            attachments = languages.size();
            out.append("\r\nMIME-Version: 1.0\r\nContent-Type: multipart/mixed; ");
            out.append("boundary=\"--=_MAILCLIENT_000_000F_01C28FF2.C6CD5C00\"");
        } else {
            out.append("\r\nContent-Type: text/plain; charset=utf-8");
        }

        out.append("\r\n");
        out.append("Subject: ");
        out.append(msg.getSubject());
        out.append("\r\n");

        String to = msg.getTo();
        String cc = msg.getCc();
        String bcc = msg.getBcc();
        String body = msg.getBody();

        // getTo, getCc and getBcc must not return null, because trim is called on them. Blank
        // values add nothing.
        if (!to.trim().equals("")) {
            out.append("");
            out.append(to + "\r\n");
        }

        if (!cc.trim().equals("")) {
            out.append("");
            out.append(cc + "\r\n");
        }

        if (!bcc.trim().equals("")) {
            out.append("");
            out.append(bcc + "\r\n");
        }

        if (multipart) {
            out.append("");
            // In the multipart form the text part is declared iso-8859-1 with 7bit encoding, while
            // the single-part form declares utf-8.
            out.append("Content-Type: text/plain; charset=iso-8859-1\r\n");
            out.append("Content-Transfer-Encoding: 7bit\r\n");
            out.append("X-MimeOLE: Produced By Microsoft MimeOLE V6.00.2800.1106\r\n");
        }

        out.append("\r\n");

        if (!body.trim().equals("")) {
            out.append(body);
        }

         // For body type 5 the raw body is appended after the normal body, so both may appear.
         if(msg.getBodyType() == 5){
       	 out.append(msg.getRawBody());
         }

        out.append("\r\n");

        if (multipart) {
            int count = attachments;

            try{
	            if (count > 0) {
	                for (int i = 0; i < count; ++i) {
	                    out.append("");
	                    out.append("\r\nContent-Type: ");
	                    out.append("  ");
	                    out.append("\r\n");
	                    out.append("\tname=\"");
	                    // Each attachment supplies its displayName as both the part name and the
	                    // filename. Its content bytes are base64-encoded in full.
	                    out.append(((ComposeAttachment)languages.get(i)).displayName);
	                    out.append("\"\r\nContent-Transfer-Encoding: BASE64\r\n");
	                    out.append("Content-Disposition: attachment;\r\n");
	                    out.append("\tfilename=\"");
	                    out.append(((ComposeAttachment)languages.get(i)).displayName);
	                    out.append("\"\r\n\r\n");
	                    out.append(Base64Encoder.encode(((ComposeAttachment)languages.get(i)).content,((ComposeAttachment)languages.get(i)).content.length ));
	                    // Each entry is set to null as soon as it is encoded, so the caller's list
	                    // holds only nulls afterwards and cannot be reused for a resend.
	                    languages.set(i, null);
	                }
	            }

	           out.append("");
            }catch(OutOfMemoryError e){
            	// A memory failure while encoding becomes a SyncException telling the user to
            	// remove attachments.
            	throw new SyncException("Device is running Out of Memory, remove some of the attachments and try again");
            }

        }

        String sSendDetails = out.toString();
        return  sSendDetails;
    }

    private static String buildMoveList(String sourceFolderId, String[] itemIds, String destFolderId) {
        StringBuffer out = new StringBuffer();
        out.append("");

        // Writes one entry per item id, each carrying the item id, the source folder and the
        // destination folder. An empty array yields only the outer wrapper.
        for (String itemId : itemIds) {
            out.append("");
            out.append("");
            out.append(itemId);
            out.append("");
            out.append("");
            out.append(sourceFolderId);
            out.append("");
            out.append("");
            out.append(destFolderId);
            out.append("");
            out.append("");
        }

        out.append("");

        return out.toString();
    }
}
