/*
 * Applies security policy responses from the server to an Account and saves the account. A
 * response arrives as a Vector of string tokens. handlePolicy or handlePolicyAck stores it in the
 * response field, reads status and policy values from the tokens next to marker tokens, sets them
 * on the Account, and then clears the field. handlePolicy ends by calling saveAccount. That method
 * writes the account to AccountDatabase as parallel key and value arrays: it inserts a row and an
 * accounts-list entry for a new email, or updates the existing row. parseIntParam reads the
 * response field, so it must run while a handler has that field set.
 */
package com.galmeren.eas.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.db.AccountsListDatabase;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Map;
import java.util.Vector;

import javax.crypto.NoSuchPaddingException;

public final class PolicyManager {

  /**
   * Set when a policy response carries the wipe marker. It is static, so all instances share it,
   * and nothing in this class sets it back to false.
   */
  public static boolean deviceWiped = false;

  public static PolicyManager instance = null;
  
  /**
   * Tokens looked up in the 2007 branch of handlePolicy. Each setting's value is read from the
   * element right after its tag, and a match at index 0 is handled like no match.
   */
  String inactivityTag                = "";
  String passwordEnabledTag           = "";
  String complexityTag                = "";
  String attemptsTag                  = "";
  String encryptTag                   = "";
  String minPassLengthTag             = "";
  String frequencyValueTag            = "";
  String wipeThresholdTag             = "";
  String maxAttachmentTag             = "";
  String expirationTag                = "";
  String allowSimplePassTag           = "";

  /**
   * Token list of the response being handled. Each handler sets it at the start and sets it to
   * null at the end, so parseIntParam may only be called in between.
   */
  private Vector response = new Vector();

  // Parse integer parameters from policy document
  private int parseIntParam(String name) {

    String pt = ((String) response.elementAt(12)).toString();
    int i = pt.indexOf(name);
    // A match at position 0 counts as absent and gives -1, the same as no match.
    if (i > 0) {
      int j = name.length() + i;
      // The closing quote is searched from j + 1, so the value is at least one character long. A
      // value that is not a number throws NumberFormatException to the caller.
      return Integer.parseInt(pt.substring(j, pt.indexOf("\"", j + 1)));
    }

    return -1;
  }
  
  /**
   * Saves the account under a hash of its email. It builds values that line up with accKeys by
   * index, then inserts a row when no row matches the email or updates the row it found. Every
   * exception is printed and swallowed, and accountDB is closed in finally.
   */
  public static void saveAccount(Account account, Context ctx) {
	    
    AccountDatabase accountDB = new AccountDatabase( ctx );
    
    try
    {

	    // Row key for AccountDatabase. handlePolicyAck uses the same hash to update this row.
	    String email = "" + HashUtil.hashOf( account.getEmail() );
	    // The order of these keys matters: each accValues slot must hold the value for the key at
	    // the same position, for example slot 12 is POLICY and slot 5 is EMAIL.
	    String[] accKeys = new String[] { "SERVER_NAME", "SSL", "USERNAME", "PASSWORD", "DOMAIN", "EMAIL", "SERVER_TYPE", "POLICY_AEFrqType", "POLICY_AEFrqValue", "MIN_PASS_LENGTH",
	    							 "PASS_COMPLEXCITY", "DEVICE_WIPE", "POLICY", "HAS_NEW_POLICY", "DEV_PASS_ENABLED", "DEV_ENCRYPT", "ATT_ENABLED", "INACTIVE_TIME",
	    							 "MAX_ATT_SIZE", "ALLOW_SIMPLE_PASS","REMEMBER_PIN", "LAST_LOGIN", "SIGNATURE", "DEVICE_PASSWORD_EXPIRATION", "IGNORE_SSL",	    							 
	    							 "PIN","CONFIRM_PIN","ACCOUNT_TYPE","CONTACT_NATIVE"
	    							 };
	
	    String[] accValues = new String[accKeys.length];
	    accValues[0] = account.getServerName();
	    accValues[1] = String.valueOf( account.getSsl() );  // SSL
	    accValues[2] = account.getUsername();
	    // accValues[3] (password) is filled in below

	    accValues[4] = account.getDomain();
	    accValues[5] = account.getEmail();
	    accValues[6] = account.getProtocolVersion();
	    accValues[7] = String.valueOf(account.getAeFrequencyType());
	    accValues[8] = String.valueOf(account.getAeFrequencyValue());
	    accValues[9] = String.valueOf(account.getMinPassLength());
	    accValues[10] = String.valueOf(account.getPasswordComplexity());
	    accValues[11] = String.valueOf(account.getDeviceWipe());
	    accValues[12] = account.getPolicy();   
	    accValues[13] = String.valueOf( account.getHasNewPolicy() );
	    accValues[14] = String.valueOf( account.getDevPassEnabled() )  ;// Device Password Enabled
	    accValues[15] =  String.valueOf( account.getDevEncrypt() );  // Device Password Encrypt
	    accValues[16] = String.valueOf( account.getAttachmentsEnabled() );  // Attachment Enabled

	    // Inactive time is stored from the AE frequency value
	    accValues[17] = String.valueOf(account.getAeFrequencyValue());
	
	    accValues[18] = String.valueOf( account.getMaxAttSize() ); // Max Attachment Size
	
	    accValues[19] = String.valueOf( account.getAllowSimplePass() );  // Allow Simple Password
	    
	    accValues[20] = String.valueOf( account.getRememberPin() ); 

	    String p = "inactivity time "+ account.getAeFrequencyValue();
	    p = "account.getMinPassLength() "+ account.getMinPassLength();
	    p = "account.getPassComplexcity() "+ account.getPasswordComplexity();
	
		SharedPreferences sp = ctx.getSharedPreferences("ACCOUNTS", Context.MODE_PRIVATE );
		Map spmap = sp.getAll();
		
		SharedPreferences.Editor ed = sp.edit(); 
		
		if ( spmap != null)
		{
		p = "" + spmap.size();
		}		
		
	    // Looks up rows for this hashed key whose EMAIL column equals the account's email. An
	    // empty cursor marks a new account.
	    Cursor cursor = accountDB.queryAccounts( email, accKeys[5], accValues[5] );
		
	    // Password encoder. If open fails, the error is only printed and encode is still called
	    // below.
	    com.galmeren.conemail.provider.Account amc = new com.galmeren.conemail.provider.Account();
		try {
			
			amc.open();
		} catch (Exception e) {
			
			e.printStackTrace();
		}
			
	    if (cursor.getCount()==0)    // new account
	    {  	    		
	    	// Only new accounts have their password passed through encode before it is stored.
	    	String passwordHash = amc.encode( account.getPassword() );    	
	    	accValues[3] = passwordHash;
	    	amc.close();
   
	      	// LAST_LOGIN holds just the day of the month, for example 17 on the 17th.
	      	accValues[21] = String.valueOf( Calendar.getInstance().get(Calendar.DAY_OF_MONTH) );
	    	
	    	accValues[22] = account.getSignature();
	
	        // Device password expiration
	    	accValues[23] = String.valueOf( account.getDevicePasswordExpiration() );
	    	
		    accValues[24] = String.valueOf( account.getIgnoreSsl() );
		    
			    String h1 = "";
			    String h2 = "";	
			    
			    h1 = "account.getPIN() "+ account.getPin() ;
			    h2 = "account.getConfirmPIN() "+ account.getConfirmPin();
			    
			    accValues[25] = account.getPin();
			    accValues[26] = account.getConfirmPin();
			    accValues[27] = Integer.toString( account.getAccountType());
			    // CONTACT_NATIVE starts at 0 for a new account; an update takes the account's own
			    // value instead.
			    accValues[28] = Integer.toString( 0 );
	
			    // While suppressAlerts is set, neither the new database row nor the ACCOUNTS
			    // preference entry is written.
			    if ( !EASSync.suppressAlerts )
		    	accountDB.insertValues(email, accKeys, accValues);  // add a new account row      
	
		    // The key is the number of preference entries before this insert, so emails are stored
		    // under keys "0", "1" and so on. With two saved entries, the new email goes under "2".
		    ed.putString("" +spmap.size(), accValues[5]);
		     
			    if ( !EASSync.suppressAlerts )
		    	ed.commit(); 
	    	
		final AccountsListDatabase aldb = new AccountsListDatabase(ctx);
		
		String groupBy[] = new String[]{"EMAIL"};
		
		try
		{
			
			String[] accListKeys = new String[] { "EMAIL","ISDEFAULT", "USERNAME" };
			String[] accListValues = new String[accListKeys.length];
			
			accListValues[0] = account.getEmail();		
			accListValues[1] = "";
			accListValues[2] = account.getEmail();
			
			
			// Looks for an existing default entry; the size of this cursor decides the ISDEFAULT
			// value set below.
			Cursor cursor1 = aldb.selectByEquals("DB_EAS_ACCOUNTSLIST", "ISDEFAULT", "1");
			
			// the first account in the list becomes the default one
			if (cursor1.getCount()==0)
				accListValues[1] = ""+1;
			else
				accListValues[1] = ""+0;
				
			cursor1.close();
			String pa =  accListValues[0] + " values to be inserted accountlist "+ accListValues[1];
			// An error here is printed and does not undo the account row that was already
			// inserted.
			aldb.insertValues("DB_EAS_ACCOUNTSLIST", accListKeys, accListValues);
				
		} 
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		finally
		{			
			aldb.close();
		}
		
			    
	      }  
		    else  //existing account
		    {
		    	
				// For an existing account, the password is stored as the account holds it, without
				// going through encode.
				accValues[3] = account.getPassword();
		    	
		    	cursor.moveToFirst();
	    			    	
		    	// REMEMBER_PIN and LAST_LOGIN come from the stored row. This replaces the
		    	// account's own remember-PIN value set above and keeps the recorded last login.
		    	accValues[20] = String.valueOf( cursor.getString( cursor.getColumnIndexOrThrow("REMEMBER_PIN") ) ); 
		    	accValues[21] = cursor.getString( cursor.getColumnIndexOrThrow("LAST_LOGIN") );
		    	accValues[22] = account.getSignature();
		    	
		    	
		        // Device password expiration
		    	accValues[23] = String.valueOf( account.getDevicePasswordExpiration() );
		    	accValues[24] = String.valueOf( account.getIgnoreSsl() );
			    
			    accValues[25] = account.getPin();
			    accValues[26] = account.getConfirmPin();
			    accValues[27] = Integer.toString( account.getAccountType());
			    accValues[28] = Integer.toString( account.getContactNative() );
		    		    			    	
			    if ( !EASSync.suppressAlerts )
		    	accountDB.updateRows(email, accKeys, accValues);
		    	
		    }
		    
		 cursor.close(); 

    }
    catch( Exception ex)
    {
    	ex.printStackTrace();
    }
    finally
    {
    	accountDB.close();
    }


	    
}
  // Handle policy information
  public final void handlePolicy( Context ctx, Account account, Vector response ) throws IOException, NoSuchAlgorithmException, NoSuchPaddingException 
  {
	  
    String hph = "";
    int i = 0;

    // The response is stored in the field so that parseIntParam can read it. AppState.begin is
    // paired with the AppState.end call at the end of this method.
    this.response = response;

    hph = "handlePolicy resp: "+this.response;
    
    AppState.begin();

    // The two status values are the tokens right after the first and the last occurrence of the
    // marker. Both must equal "1" for the policy settings to be parsed.
    int st1 = this.response.indexOf(""), st2 = this.response.lastIndexOf("");
    String status1 = ((String) this.response.elementAt(st1 + 1)).trim(), status2 = ((String) this.response
        .elementAt(st2 + 1)).trim();
    
    String h1 = ""+ response.indexOf("")+"status1"+status1;
    String h2 = ""+ response.lastIndexOf("")+"status2"+status2;
    
    // Responses of 12 or more tokens go through full policy parsing; shorter ones take the
    // short-response branch at the bottom.
    if (this.response.size() > 11) {
      if (status1.equals("1") && status2.equals("1")) {
       
    	String str = "";
       int pIdx = this.response.indexOf("");
       
       account.getPolicy();
       // The previous password requirements are read before parsing so that a change can be
       // detected afterwards.
       int previousMinPassLength = account.getMinPassLength();
       int previousPassComplexcity = account.getPasswordComplexity();
       
       String newPolicy = ((String) this.response.elementAt(pIdx + 1)).toString();
       
       str = "newPolicy "+ newPolicy;
       
       if (!newPolicy.startsWith("")) {
         account.setPolicy(newPolicy);
         h2 = "setPolicy "+ newPolicy;
       }

       pIdx = this.response.indexOf("");
       str = "deviceWipeIndex: "+pIdx;
       
       // A wipe marker found above index 0 sets the static flag and skips all settings parsing.
       if (pIdx > 0) {        
    	 deviceWiped = true;
       } else {
         // Protocol 2.5 carries its settings as XML text in token 12. A missing length or
         // complexity defaults to 4 and 1; other missing values are stored as -1 by parseIntParam.
         if (account.getProtocolVersion().equals("2.5")) {
           account.setAeFrequencyType(parseIntParam("<parm name=\"AEFrequencyType\" value=\""));
           account.setAeFrequencyValue(parseIntParam("<parm name=\"AEFrequencyValue\" value=\""));
           account.setDeviceWipe(parseIntParam("<parm name=\"DeviceWipeThreshold\" value=\""));

           i = parseIntParam("<parm name=\"MinimumPasswordLength\" value=\"");
           account.setMinPassLength((i == -1) ? 4 : i);

           i = parseIntParam("<parm name=\"PasswordComplexity\" value=\"");
           account.setPasswordComplexity((i == -1) ? 1 : i);
         } else { // 2007
           
           str = "2007 policy " + this.response;
           
           pIdx = this.response.indexOf(inactivityTag);
           if (pIdx > 0) {            
             try {
               account.setAeFrequencyValue(Integer.parseInt((String) this.response.elementAt(pIdx + 1)));
             } catch (Exception e) {
               h1 = "Exception: " + e.getMessage();
             }
           }

           pIdx = this.response.indexOf(passwordEnabledTag);
           if (pIdx > 0) {            
             try {
               // The mapping is: 0 gives complexity 1, 1 gives 0, and any other value gives 1. An
               // unparsable value or a missing tag also gives 1.
               i = Integer.parseInt((String) this.response.elementAt(pIdx + 1));
               if (i == 0)
                 account.setPasswordComplexity(1);
               else if (i == 1)
                 account.setPasswordComplexity(0);
               else
                 account.setPasswordComplexity(1);
             } catch (Exception e) {
               h1 = "Exception: " + e.getMessage();
               account.setPasswordComplexity(1);
             }
           } else {
             account.setPasswordComplexity(1);
           }

           pIdx = this.response.indexOf(attemptsTag);
           if (pIdx > 0) {            
             try {
               account.setDevPassEnabled(Integer.parseInt((String) this.response.elementAt(pIdx + 1)));
             } catch (Exception e) {
              h1 = "Exception: " + e.getMessage();
             }
           }

           pIdx = this.response.indexOf(encryptTag);
           if (pIdx > 0) {            
             try {
               account.setDevEncrypt(Integer.parseInt((String) this.response.elementAt(pIdx + 1)));
             } catch (Exception e) {
               h1 = "Exception: " + e.getMessage();
             }
           }

           pIdx = this.response.indexOf(minPassLengthTag);
           if (pIdx > 0) {            
             try {
               // A zero, negative, unparsable or missing length all fall back to 4.
               i = Integer.parseInt((String) this.response.elementAt(pIdx + 1));
               if (i > 0)
                 account.setMinPassLength(i);
               else
                 account.setMinPassLength(4);
             } catch (Exception e) {
              h1 = "Exception: " + e.getMessage();
               account.setMinPassLength(4);
             }
           } else {
             account.setMinPassLength(4);
           }
           

           // Frequency value
           pIdx = this.response.indexOf(frequencyValueTag);
           if (pIdx > 0) {            
             try {
               account.setAeFrequencyValue(Integer.parseInt((String) this.response.elementAt(pIdx + 1)));
             } catch (Exception e) {
               h1 = "Exception: " + e.getMessage();
             }
           }

           // Wipe threshold
           pIdx = this.response.indexOf( wipeThresholdTag );
           if ( pIdx > 0 )
           {            
             try 
             {
               account.setDeviceWipe( Integer.parseInt( (String) this.response.elementAt(pIdx + 1) ) );
             } catch (Exception e)
             {
               h1 = "Exception: " + e.getMessage();
             }
           }

           // Expiration
           pIdx = this.response.indexOf( expirationTag );
           if ( pIdx > 0 )
           {            
             try 
             {
               account.setDevicePasswordExpiration( Integer.parseInt( (String) this.response.elementAt(pIdx + 1)) );
             } 
             catch (Exception e)
             {
               h1 = "Exception: " + e.getMessage();
             }
           }            

           // Max attachment size
           pIdx = this.response.indexOf( maxAttachmentTag );
           if ( pIdx > 0 )
           {            
             try 
             {
             	account.setMaxAttSize( Long.parseLong( (String) this.response.elementAt(pIdx + 1) ) );
             } 
             catch (Exception e)
             {
            	 h1 = "Exception: " + e.getMessage();
             }
           }
           else if (pIdx == -1)
           {
        	  account.setMaxAttSize(-1);
           }
            

           // Allow simple password
           pIdx = this.response.indexOf(allowSimplePassTag);
           if ( pIdx > 0 )
           {            
             try 
             {
               // An unparsable value is ignored and leaves the previous setting unchanged.
               account.setAllowSimplePass(Integer.parseInt((String) this.response.elementAt(pIdx + 1)));
             } 
             catch (Exception e)
             {
             }
           }
           else if (pIdx == -1) 
           {
        	  account.setAllowSimplePass( -1 );
           }
         }
       }
  
       str = "account.getMinPassLength() "+account.getMinPassLength();
       str = ""+account.getHasNewPolicy()+" oldMinPassLength "+previousMinPassLength;
       str = "oldPassComplexcity "+previousPassComplexcity;
       str = "account.getPassComplexcity() "+account.getPasswordComplexity();
       
       // If any of the old or new length and complexity values is -1, the flag is cleared.
       // Otherwise equal pairs clear the flag and any difference sets it; for example, old 4/1 and
       // new 6/1 give 1.
       if ((previousMinPassLength != -1) && (previousPassComplexcity != -1) && (account.getMinPassLength() != -1)
           && (account.getPasswordComplexity() != -1)) {
         if ((previousMinPassLength == account.getMinPassLength()) && (previousPassComplexcity == account.getPasswordComplexity())) {           
        	account.setHasNewPolicy(0);
         } else {
           account.setHasNewPolicy(1);
           
           str =  "     account.setHasNewPolicy"+account.getHasNewPolicy();
           
           // remember the previous password requirements
           SharedPreferences preferences = ctx
               .getSharedPreferences("CHANGEDPOLICIES" + HashUtil.hashOf(account.getEmail()), Context.MODE_PRIVATE);
           // The previous values go into a preference file named from the hashed email, so the old
           // requirements can still be read after saveAccount overwrites the account row.
           SharedPreferences.Editor editor = preferences.edit();
           editor.putInt("PASS_COMPLEXCITY", previousPassComplexcity);
           editor.putInt("MIN_PASS_LENGTH", previousMinPassLength);
           editor.commit();
         }
       } else {
         account.setHasNewPolicy(0);
       }
      }
    }
    else // short response
    {
    	 
    
    	 // Short response: if the marker is absent, a second marker signals a wipe. Otherwise the
    	 // account is reset to no policy, with length 4 and complexity 1.
    	 int pIdx = this.response.indexOf("");
         if (pIdx < 0) 
         {
            if (this.response.indexOf("") >= 0) 
            {
             deviceWiped = true;
            }
            else
            {
              account.setHasNewPolicy(0);
              account.setPolicy("");
              account.setMinPassLength(4);
              account.setPasswordComplexity(1);
            }
         } else {
           if (pIdx > 0) {
             // When the marker is present, the token before it is the status and the token after
             // it is the policy key. The key is stored only when the status is 1.
             int ps = Integer.parseInt(((String) this.response.elementAt(pIdx - 1)).toString());
             if (ps == 1)
               account.setPolicy(((String) this.response.elementAt(pIdx + 1)).toString());
           }
         }
    	 
    }

    String str = " calling handle account"+ account.getPolicy();
    str = " calling handle getHasNewPolicy"+account.getHasNewPolicy();

    // The account is saved on every path that reaches here, including wipes and short responses.
    saveAccount( account,ctx );

    // After this, parseIntParam would fail until the next handler sets the field again.
    this.response = null;
    AppState.end();
  }

  // Handle acknowledgment of a security policy update
  public final void handlePolicyAck(Context ctx, Account account, Vector response ) {

		// Status is the token before the marker and the policy key is the token after it. A key
		// that differs from the current one sets the flag and replaces the policy; an equal key
		// clears the flag.
		AccountDatabase adb = new AccountDatabase( ctx );
    
    try
    {
    	
    this.response = response; 
   
    String hph = "handlePolicyAck resp: "+this.response;
    
    int pIdx = this.response.indexOf("");
    
    if (pIdx > 0) {
      // A status token that is not a number throws. The exception is printed below and the
      // database update is skipped.
      int ps = Integer.parseInt(((String) this.response.elementAt(pIdx - 1)).toString());
      if (ps == 1) {
        String previousPolicy = account.getPolicy();
        String newPolicy = ((String) this.response.elementAt(pIdx + 1)).toString();
        
        if (!newPolicy.startsWith("")) {
          if (!previousPolicy.equals(newPolicy)) {            
            account.setHasNewPolicy(1);
            account.setPolicy(newPolicy);
          } else {
            account.setHasNewPolicy(0);
          }
        }
      }
    }
    String str = "New Policy: "+account.getPolicy();
    
    String[] successPoliceKeys = new String[] { "POLICY" };
    String[] successPoliceValues = new String[successPoliceKeys.length];
    successPoliceValues[0] = account.getPolicy();

    // Only the POLICY column of the hashed-email row is written, even when no new key was found.
    // The hasNewPolicy flag is not saved by this method.
    adb.updateRows( "" + HashUtil.hashOf( account.getEmail() ), successPoliceKeys, successPoliceValues);
    this.response = null;
   }
   catch ( Exception ex)
    {
    	ex.printStackTrace();
    }
    finally
    {
    	adb.close();
    }
  }  
}
