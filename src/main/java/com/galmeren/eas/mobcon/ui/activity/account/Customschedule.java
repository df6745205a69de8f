/*
 * Shows and saves two sync schedules for the account whose tables are named with
 * HashUtil.currentKeyHash(): a direct-push hour window and a periodic window with a frequency,
 * each with its own day choice. onCreate reads the saved schedule rows and on/off flags and fills
 * the hour and frequency views, keeping each numeric value in the view's tag and its label in the
 * text. It then attaches listener objects to the buttons and check boxes. Menu item 10 builds
 * schedule objects from those views and the day-mode fields, rejects overlapping or invalid
 * combinations, writes the rows and flags, and hands control to ScheduledList while restarting
 * sync. onPause and onResume time how long the screen was away and may send the user to
 * PausePinEntry.
 */
package com.galmeren.eas.mobcon.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.account.SyncSchedule;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.mobcon.service.PingService;
import com.galmeren.eas.mobcon.service.SyncScheduler;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;

import java.util.Calendar;
import java.util.Vector;

public class Customschedule extends Activity {
	
	 /**
	  * Static, so it is shared by every instance of this activity. onCreate fills it from
	  * loadSchedules before findDirectPushSchedule and findScheduleSync scan it. It stays null
	  * when the schedule query throws.
	  */
	 public static SyncSchedule[] schedules = null;
	   
	    Context context;
	    SyncSchedule directPushSchedule = null;
	    SyncSchedule periodicSchedule = null;
	    /**
	     * Holds 1 or 0, mirroring the DIRECT_PUSH column. onCreate loads it and saveSettings
	     * rewrites it from the check box state.
	     */
	    public int directPushEnabled = 0; 
	    /**
	     * Holds 1 or 0, mirroring the PERIODIC_SYNC column, and is loaded and saved the same way
	     * as directPushEnabled.
	     */
	    public int periodicEnabled = 0; 
	    
	    public int syncDayCount = 0;
	
	    public static int[] periodicDayCountsPerHour = new int[7];
	     public static int[] periodicDayCountsPerFrequency = new int[7];
	    /**
	     * Day bits taken from the saved direct-push row when its selection is Custom.
	     * buildDirectPushSchedule and dialog 3 fall back to this value whenever
	     * directPushOkDayCount is 0.
	     */
	    public int directPushDayCount = 0;
	    /**
	     * When non-zero, this takes precedence over directPushDayCount both in
	     * buildDirectPushSchedule and in dialog 3 (unless the two are equal).
	     */
	    public int directPushOkDayCount = 0;
	    /**
	     * Periodic counterpart of directPushDayCount, loaded in onCreate only when the saved
	     * selection is Custom.
	     */
	    public int periodicDayCount = 0;
	    /**
	     * When non-zero, this takes precedence over periodicDayCount in buildPeriodicSchedule and
	     * in dialog 4.
	     */
	    public int periodicOkDayCount = 0;
	    
	     String directPushDayLabel = "";
	     String periodicDayLabel = "";
	     /**
	      * Day mode: 0 is Every, 1 is Week and 2 is Custom. It doubles as the preselected row of
	      * the single-choice dialog 1 and as the row onPrepareDialog checks.
	      */
	     int directPushDayMode = 0;
	     /**
	      * Same 0/1/2 encoding as directPushDayMode, used by dialog 2.
	      */
	     int periodicDayMode = 0;
	     Vector directPushSelectedDays = null;
	     Vector periodicSelectedDays = null;
	     /**
	      * Dialog 3 recomputes directPushSelectedDays only while this equals "Custom"; otherwise
	      * it reuses whatever that field already holds.
	      */
	     public String directPushDayString = "";
	     /**
	      * Set from the saved daySelection in onCreate. Dialog 4 recomputes periodicSelectedDays
	      * only while this equals "Custom".
	      */
	     public String periodicDayString = "";
	 
	     /**
	      * Minutes read from the saved periodic row, mapped to frequencyIndex in onCreate.
	      */
	     int frequencyMinutes = 0;
	     /**
	      * Index into frequencyLabels. Any saved frequency other than 15, 30, 60, 120 or 240
	      * leaves it at its previous value, which is 0 ("15 Min") on a fresh instance.
	      */
	     int frequencyIndex = 0;
	     int directPushStartHour;
	     int directPushEndHour;
	     int periodicStartHour;
	     int periodicEndHour;
	     CheckBox directPushCheck;
	    
	     CheckBox periodicCheck;
	    /**
	     * Recorded in onPause. onDestroy clears AppState.reminderActive only when the activity was
	     * not already finishing at its last pause.
	     */
	    private boolean finishingOnPause;
	    
	    /**
	     * Used for getDayNames, whose Vector of names onPrepareDialog compares against "Sun" to
	     * "Sat", for the overlap test, and for buildBundle when launching ScheduledList.
	     */
	    AppState dayHelper = new AppState();
	    /**
	     * Index equals the hour 0 to 23. The time views store that index in their tag, and the
	     * build methods parse the tag, not this label.
	     */
	    final String[] hourLabels = new String[] { "12 AM", "1 AM", "2 AM",
	            "3 AM", "4 AM", "5 AM", "6 AM", "7 AM", "8 AM", "9 AM",
	            "10 AM", "11 AM", "12 PM", "1 PM", "2 PM", "3 PM", "4 PM",
	            "5 PM", "6 PM", "7 PM", "8 PM", "9 PM", "10 PM", "11 PM" };
	    /**
	     * The index 0 to 4 is kept in the tvfrequency tag. buildPeriodicSchedule maps the
	     * displayed label back to 15, 30, 60, 120 or 240 minutes.
	     */
	    final String[] frequencyLabels = new String[] { "15 Min", "30 Min", "1 Hr","2 Hrs","4 Hrs"};
	    
	   
	    boolean directPushEnabledFlag = true;
	   
	   public int directPushDayBits = 0;
	 
	    int scheduleCount = 0;
	    int startHourValue = 0;
	    int endHourValue = 0;
	  
	      public int periodicDayBits = 0;
	    String startTimeText = null;
	    String endTimeText = null;
	    String frequencyText = null;
	    
	    /**
	     * Registered in onResume for both SCREEN_ON and SCREEN_OFF. It is unregistered on the back
	     * key, on menu save, on a device-wipe result and in onDestroy. Each call is wrapped in try
	     * because unregistering a receiver that is not registered throws.
	     */
	    BroadcastReceiver screenStateReceiver = new ScreenStateReceiver(this);
	    /**
	     * Registered in onResume for the remote-wipe action and unregistered in onStop, so it is
	     * active only while the activity is started.
	     */
	    BroadcastReceiver remoteWipeReceiver = new ReceiverFinishListener(this);
	    /**
	     * Wall-clock milliseconds stamped in onPause. onResume subtracts it from the current time
	     * to get how long the activity was away.
	     */
	    long lastPauseTime = 0;
	    /**
	     * When true, onResume applies the inactivity branch of the PIN check and resets this to
	     * false.
	     */
	    boolean pendingPinCheck = false;
	    
	  
	   
	    /**
	     * Walks forward hour by hour, wrapping 23 to 0, from startHour up to but not including
	     * endHour. Example: (22, 2) gives 22, 23, 0, 1, and (9, 17) gives 9 through 16. When start
	     * equals end, the walk goes all the way round and the end hour is appended, so (5, 5)
	     * yields 25 entries with 5 first and last. The overlap test relies on this exclusive end.
	     */
	    private static Vector hourRange(int startHour, int endHour) {
	        Vector hours = new Vector();
	        int hour = startHour;
	        hours.addElement(Integer.valueOf(hour));
	        while (true) {
	            if (++hour == 24) {
	                hour = 0;
	            }
	            if (hour == endHour) {
	                if (startHour == endHour) {
	                    hours.addElement(Integer.valueOf(hour));
	                }
	                return hours;
	            }
	            hours.addElement(Integer.valueOf(hour));
	        }
	    }

	 
/**
 * Order matters for the caller: this activity is finished first, then ScheduledList is started
 * with dayHelper's bundle plus CUSTOMSAVE "true" under request code 11. After that, the schedule
 * for HashUtil.defaultKey is cancelled and started again through SyncScheduler, and PingService
 * receives a START_SYNC intent carrying that key as EMAIL. SyncScheduler.customClicked is set
 * before the scheduler is touched.
 */
private void launchScheduledList(Context context) {
		
            finish();
            Intent i = new Intent(this, ScheduledList.class);
            Bundle bundle =  dayHelper.buildBundle(context);
            bundle.putString("CUSTOMSAVE", "true");
            i.putExtras(bundle);
            startActivityForResult(i, 11);
            SyncScheduler.customClicked = true;
            SyncScheduler sss = SyncScheduler.getInstance(getApplication(),
                    HashUtil.defaultKey);
            sss.cancelSchedule(HashUtil.defaultKey);
            SyncScheduler.getInstance(getApplication(), HashUtil.defaultKey)
                    .startSync(HashUtil.defaultKey);
            Intent ss = new Intent(context, PingService.class);
            ss.putExtra("EMAIL", HashUtil.defaultKey);
            ss.setAction("START_SYNC");
            context.startService(ss);
	}

	  /**
     * Save a sync schedule to the database
     * 
     * @param bean the schedule to be saved
     */
    private void saveSyncSchedule(SyncSchedule bean) {
        AccountDatabase db = new AccountDatabase(context);
        try {
            // Columns and values are paired by position, so both arrays must keep the same order
            // and length of six.
            String[] columns = { "START_TIME", "END_TIME", "SYNC_DAYS", "FREQUENCY", "ISACTIVE", "DAY_SELECTION"  };
            String[] values = new String[6];
            values[0] = String.valueOf(bean.getStartTime());
            values[1] = String.valueOf(bean.getEndTime());
            values[2] = String.valueOf(bean.getSyncDays());
            values[3] = String.valueOf(bean.getFrequency());
            // ISACTIVE is always written as 1, whatever the bean holds.
            values[4] = String.valueOf(1);
            values[5] = bean.daySelection;
           
            // The row goes to the periodic-sync table for the current key hash, passing SYNC_TYPE
            // and the bean's sync type ("DirectPush" or "ScheduleSync") along with the six
            // columns.
            db.insertRow("DB_EAS_PERIODIC_SYNC" + HashUtil.currentKeyHash(), "SYNC_TYPE", bean.getSyncType(), columns, values);
            // Reached only when insertRow does not throw. Any exception is printed and swallowed,
            // and the database is closed in finally either way.
            setResult(Activity.RESULT_OK);
            
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.close();
        }
    }

	/**
	 * One-button alert titled with the customschedule string. It is used for the overlap,
	 * invalid-frequency and nothing-selected messages, and the OK button gets a
	 * NoOpDaysDialogListener.
	 */
	private void showMessageDialog(String msg) {
		new AlertDialog.Builder(this)
				
				.setTitle(R.string.customschedule)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(msg)
				.setPositiveButton(
						android.R.string.ok,
						new NoOpDaysDialogListener(
								this))
				.create().show();
		
	}

	/**
	 * Returns the first element of schedules whose type is "DirectPush", which is the array
	 * element itself, not a copy. When schedules is null or has no such row, it returns a freshly
	 * constructed SyncSchedule. scheduleCount is updated as a side effect.
	 */
	private SyncSchedule findDirectPushSchedule() {
		SyncSchedule ss=new SyncSchedule();
		 if (schedules != null) {
	            scheduleCount = schedules.length;
	          
	            
	            for (int i = 0; i < scheduleCount; i++) {
	                if (schedules[i].getSyncType().equals("DirectPush")) {
	                   ss=new SyncSchedule();
	                    ss = schedules[i];
	                    return ss;
	                }
	            } 
	            
	            
	        }
		return ss;
	}
	
	
	
	/**
	 * Same scan as findDirectPushSchedule, but matching "ScheduleSync". It returns the array
	 * element itself or a new SyncSchedule when none matches.
	 */
	private SyncSchedule findScheduleSync() {
		SyncSchedule ss=new SyncSchedule();
		  if (schedules != null) {
	            scheduleCount = schedules.length;
	            
	            for (int i = 0; i < scheduleCount; i++) {
	                if (schedules[i].getSyncType().equals("ScheduleSync")) {
	                    ss = schedules[i];
	                    return ss;
	                }
	            } 
	            
	        }
		return ss;
	}

    /**
     * Load the saved sync schedules from the database
     */
    private SyncSchedule[] loadSchedules() {
    	// Stays null if getSettings throws, so callers must be ready for a null result.
    	SyncSchedule[] eBean=null;
    	AccountDatabase db = new AccountDatabase(context);
        try {
            Cursor cur = db.getSettings("DB_EAS_PERIODIC_SYNC" + HashUtil.currentKeyHash());
            
             // The array is sized to the cursor's row count. With zero rows, moveToFirst is false
             // and an empty array is returned.
             eBean = new SyncSchedule[cur.getCount()];
            if (cur.moveToFirst()) {
                int idx = 0;
                do {
                    eBean[idx] = new SyncSchedule();
                    // Each field is read by column name with getColumnIndexOrThrow, so a missing
                    // column aborts the load into the catch block.
                    eBean[idx].key = cur.getInt(cur.getColumnIndexOrThrow("KEY")); 
                    eBean[idx].setSyncType(cur.getString(cur.getColumnIndexOrThrow("SYNC_TYPE")));
                    eBean[idx].setStartTime(cur.getInt(cur.getColumnIndexOrThrow("START_TIME")));
                    eBean[idx].setEndTime(cur.getInt(cur.getColumnIndexOrThrow("END_TIME"))); 
                    eBean[idx].setSyncDays(cur.getInt(cur.getColumnIndexOrThrow("SYNC_DAYS")));
                    eBean[idx].setFrequency(cur.getInt(cur.getColumnIndexOrThrow("FREQUENCY")));
                    eBean[idx].isActive = cur.getInt(cur.getColumnIndexOrThrow("ISACTIVE"));
                    eBean[idx].daySelection = cur.getString(cur.getColumnIndexOrThrow("DAY_SELECTION"));
                    ++idx;
                } while (cur.moveToNext());
            }
            cur.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.close();
        }
        return eBean;
    }

	/**
	 * Translates directPushDayMode into daySelection and day bits. Every uses 127 (all seven low
	 * bits set) and Week uses 62 (bits 1 to 5 set, bits 0 and 6 clear). Custom uses
	 * directPushOkDayCount, or directPushDayCount when that is 0. A mode outside 0 to 2 leaves
	 * both at the SyncSchedule defaults. The result is also stored in the directPushSchedule
	 * field.
	 */
	private SyncSchedule buildDirectPushSchedule() {
		
		 directPushSchedule = new SyncSchedule();
	        
	        if (directPushDayMode == 0) {
	            directPushSchedule.daySelection = "Every";
	            directPushSchedule.setSyncDays(127);
	        } else if (directPushDayMode == 1) {
	            directPushSchedule.daySelection = "Week";
	            directPushSchedule.setSyncDays(62);
	        } else if (directPushDayMode == 2) {
	            directPushSchedule.daySelection = "Custom";
	          
	          
	            
	             if(directPushOkDayCount==0){
	           
	            	
	            	 directPushSchedule.setSyncDays(directPushDayCount);
	             }
	             else{
	            	
	            	
	            	 directPushSchedule.setSyncDays(directPushOkDayCount);
	             }
	         
	           
	        }

	      
	        
	       
	        TextView acSpinner = (TextView) findViewById(R.id.tvAutosyncStarttime);
	        TextView acSpinner1 = (TextView) findViewById(R.id.tvAutosyncEndtime);
	       
	        
	        // The label texts are kept in startTimeText and endTimeText, but the saved hours come
	        // from the tags parsed below.
	        startTimeText = acSpinner.getText().toString();
	        endTimeText = acSpinner1.getText().toString();
	        // Each tag must hold a decimal hour string, as set in onCreate and, presumably, by the
	        // hour buttons' listeners. A non-numeric tag throws NumberFormatException out of this
	        // method.
	        int dpstime = Integer.parseInt(acSpinner.getTag().toString());
	        int dpetime = Integer.parseInt(acSpinner1.getTag().toString());;
	        
	           
	            
	            directPushSchedule.setStartTime(dpstime);
	            
	           
	            directPushSchedule.setEndTime(dpetime);
	            
	            directPushSchedule.setSyncType("DirectPush");
	        
		return directPushSchedule;
	}
	
	/**
	 * Periodic counterpart of buildDirectPushSchedule with the same day-mode rules, plus a
	 * frequency in minutes. The result is also stored in the periodicSchedule field.
	 */
	private SyncSchedule buildPeriodicSchedule() {
		
		 periodicSchedule = new SyncSchedule();
		
	        
	        if (periodicDayMode == 0) {
	            periodicSchedule.daySelection = "Every";
	            periodicSchedule.setSyncDays(127);
	        } else if (periodicDayMode == 1) {
	            periodicSchedule.daySelection = "Week";
	            periodicSchedule.setSyncDays(62);
	        } else if (periodicDayMode == 2) {
	            periodicSchedule.daySelection = "Custom";
	          
	            
	            
	            
	           if(periodicOkDayCount==0){
	            	
	        	   periodicSchedule.setSyncDays(periodicDayCount);
	            }
	          
	            else{
	           	
	          	  periodicSchedule.setSyncDays(periodicOkDayCount);
	            }

	        
	          
	        } 

	      
	        
	       
	        TextView acSpinner = (TextView) findViewById(R.id.tvperiodicStarttime);
	        TextView acSpinner1 = (TextView) findViewById(R.id.tvperiodicEndtime);
	        TextView acSpinner2 = (TextView) findViewById(R.id.tvfrequency);
	        
	        startTimeText = acSpinner.getText().toString();
	        endTimeText = acSpinner1.getText().toString();
	        frequencyText = acSpinner2.getText().toString();
	        
	        
	        int psptime = Integer.parseInt(acSpinner.getTag().toString());
	        int pspetime = Integer.parseInt(acSpinner1.getTag().toString());;
	        
	        
	          
	       
	            
	            
	            periodicSchedule.setStartTime(psptime); 
	            
	           
	            periodicSchedule.setEndTime(pspetime);
	            
	            periodicSchedule.setSyncType("ScheduleSync");
	            
	            // The frequency is derived from the displayed label, not from the tag. Example: "2
	            // Hrs" gives 120 and "15 Min" gives 15. Any other text leaves 0.
	            int frequency = 0;
	            if (frequencyText.equals("15 Min")) {
	                frequency = 15;
	                
	            }else if (frequencyText.equals("30 Min")) {
	                frequency = 30;
	               
	            }else if (frequencyText.equals("1 Hr")) {
	                frequency = 60;
	             
	            }else if (frequencyText.equals("2 Hrs")) {
	                frequency = 120;
	              
	            } else if (frequencyText.equals("4 Hrs")) {
	                frequency = 240;
	              
	            }
	            
	            periodicSchedule.setFrequency(frequency);
	        
		return periodicSchedule;
	}

	
	 /**
	  * Reads both check boxes and writes 1 or 0 into the DIRECT_PUSH and PERIODIC_SYNC columns
	  * through updateRows on the settings table. Failures are printed and ignored.
	  */
	 private void saveSettings() {
	        AccountDatabase db = new AccountDatabase(context);
	        try {
	        	directPushCheck =(CheckBox)findViewById(R.id.Directpushcheck);
	        	periodicCheck =(CheckBox)findViewById(R.id.Periodiccheck);
	        	if(directPushCheck.isChecked())
	        		directPushEnabled=1;
	        	else
	        		directPushEnabled=0;
	        	
	        	if(periodicCheck.isChecked())
	        		periodicEnabled=1;
	        	else
	        		periodicEnabled=0;
	            String[] columns = { "DIRECT_PUSH", "PERIODIC_SYNC" };
	            String[] values = { String.valueOf(directPushEnabled), String.valueOf(periodicEnabled) };
	            db.updateRows("DB_EAS_SETTINGS" + HashUtil.currentKeyHash(), columns, values);
                

	        } catch (Exception ex) {
	            ex.printStackTrace();
	        } finally {
	            db.close();
	        }
	    }
	 
	 
	 
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        // Clearing EASSync.paused here means the onResume that follows a returned result skips
	        // the PIN check.
	        super.onActivityResult(requestCode, resultCode, data);
	        try {
	            EASSync.paused = false;
	              // After a device wipe, the screen receiver is dropped and the activity closes,
	              // whatever the request code.
	              if (PolicyManager.deviceWiped) {
	                  try {
	                      unregisterReceiver(screenStateReceiver);
	                  } catch (Exception e) {
	                      
	                  }
	                  finish();
	              } else {
	                  switch(requestCode){
	                  case 25:
	                      if (PolicyManager.deviceWiped) {
	                          try {
	                              unregisterReceiver(screenStateReceiver);
	                          } catch (Exception e) {
	                              
	                          }
	                          finish();
	                      }
	                      break;
	                  }
	              }
	        } catch (Exception ex) {
	          
	        }
	    }

	 
	 
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
         // requestFeature must run before setContentView, because Android rejects window features
         // requested after content is set.
         super.onCreate(savedInstanceState);
        // Clearing the flag here means the first onResume after creation skips the PIN check.
        EASSync.paused = false;
       
        context = this;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.customschedule);
        
        
        
        // Must run before findDirectPushSchedule and findScheduleSync, which scan the static
        // array.
        schedules= loadSchedules();
		
		 AccountDatabase db = new AccountDatabase(context);
 	        try {
 	            Cursor cur = db.getAccounts("DB_EAS_SETTINGS" + HashUtil.currentKeyHash());
 	           // The moveToFirst result is not checked. On an empty settings table, getInt throws
 	           // into the catch block, and both flags keep their current values (0 on a new
 	           // instance).
 	           cur.moveToFirst();
 	            directPushEnabled = cur.getInt(cur.getColumnIndexOrThrow("DIRECT_PUSH"));
 	            periodicEnabled = cur.getInt(cur.getColumnIndexOrThrow("PERIODIC_SYNC"));
 	            cur.close();
 	        } catch (Exception ex) {
 	            ex.printStackTrace();
 	        } finally {
 	            db.close();
 	        }
		
		directPushSchedule=new SyncSchedule();
		directPushSchedule = findDirectPushSchedule();
		
		String print1 =  "beandp..." + directPushSchedule.getSyncType();
        
         directPushStartHour = directPushSchedule.getStartTime();
      
         directPushEndHour = directPushSchedule.getEndTime();
      
        
      
         print1 =  "dpstime..." + directPushStartHour;
        
       
        
       print1 =  "dpetime..." + directPushEndHour;
        
             
           
             print1 =  "days..." + directPushSchedule.getSyncDays();
          
             // A stored window of 0 to 23 is shown as 7 to 19 instead. Example: a saved row with
             // start 0 and end 23 appears as 7 AM to 7 PM.
             if (directPushStartHour == 0  && directPushEndHour == 23) {
                   directPushStartHour = 7;
                    directPushEndHour = 19;
                    
                }    
          
             // "Every" maps to mode 0 and "Week" to mode 1. Any other selection text is treated as
             // Custom, and its day bits are kept in directPushDayCount.
             if (directPushSchedule.daySelection.equals("Every")) {
                 directPushDayLabel = "Every Day";
                 directPushDayMode = 0;
             } else if (directPushSchedule.daySelection.equals("Week")) {
                 directPushDayLabel = "Week Days";
                 directPushDayMode = 1;
             }
             else {
                 directPushDayLabel = "Custom";
                 directPushDayMode = 2;
              
                 directPushDayCount =  directPushSchedule.getSyncDays();
                 print1 =  "dpdaycount..." +  directPushDayCount;
                 
             }
          
             print1 = "idpSelected..." + directPushDayMode;
          
             Button acSpinner = (Button) findViewById(R.id.dpsyncdaysbutton);
             acSpinner.setText(directPushDayLabel);
             
              TextView acSpinner2 = (TextView) findViewById(R.id.tvAutosyncStarttime);
              // The tag and text are set together from the same hour. The build methods parse the
              // tag, and hourLabels requires an hour from 0 to 23.
              acSpinner2.setTag(String.valueOf(directPushStartHour));
              acSpinner2.setText(hourLabels[directPushStartHour]);
              TextView acSpinner3 = (TextView) findViewById(R.id.tvAutosyncEndtime);
              acSpinner3.setTag(String.valueOf(directPushEndHour));
              acSpinner3.setText(hourLabels[directPushEndHour]);
             
             
              Button ibtnstartTime = (Button) findViewById(R.id.btnIncAutosyncStarttime);
              Button ibtndecstartTime = (Button) findViewById(R.id.btnDecAutosyncStarttime);
              Button ibtndpendTime = (Button) findViewById(R.id.btnIncdpEndtime);
              Button ibtndecdpendTime = (Button) findViewById(R.id.btnDecdpEndtime);
              
              TextView dpTV = (TextView) findViewById(R.id.TextView01);
              TextView dpsTV = (TextView) findViewById(R.id.dpstimeHeading);
              TextView dpetTV = (TextView) findViewById(R.id.dpEndtimeheading);
              TextView dpsT = (TextView) findViewById(R.id.tvAutosyncStarttime);
              TextView dpeT = (TextView) findViewById(R.id.tvAutosyncEndtime);
              
              directPushCheck =(CheckBox)findViewById(R.id.Directpushcheck);
	      	
	      		// The box is only ever checked here, never cleared, so it starts in its layout
	      		// default when the flag is not 1.
	      		if(directPushEnabled==1)
	      			directPushCheck.setChecked(true);
	      	
	      		
	      		// The listener receives the day button, the four direct-push time buttons and five
	      		// direct-push text views along with the activity.
	      		directPushCheck.setOnClickListener(new DirectPushCheckListener(this,acSpinner,ibtnstartTime,
	      				ibtndecstartTime,ibtndpendTime,ibtndecdpendTime,dpTV,dpsTV,dpetTV,dpsT,dpeT));
	      		
	      		
	      		
	      		//periodic settings
	      		
	      		periodicSchedule = new SyncSchedule();
	      		
	      		periodicSchedule = findScheduleSync();
	      		
	      		String print2 =  "beansh..." + periodicSchedule.getSyncType();
	      		
	      		 periodicStartHour = periodicSchedule.getStartTime();
	      		      
	      		      this.periodicEndHour = periodicSchedule.getEndTime();
	      		 // A periodic row whose isActive is 0 (including a fresh SyncSchedule when none
	      		 // was saved) is shown as 19 to 7, a window that wraps midnight. It is also marked
	      		 // active in memory. With the direct-push default of 7 to 19, the two hour ranges
	      		 // share no hour, so the defaults pass the overlap test.
	      		 if (periodicSchedule.isActive == 0) {
	                     periodicSchedule.isActive = 1;
	                     periodicStartHour = 19;
	                      this.periodicEndHour = 7;
	                    
	                 }
	      		      frequencyMinutes = periodicSchedule.getFrequency();
                     
	                  // Maps the saved minutes to a frequencyLabels index, so 60 shows as "1 Hr"
	                  // and 240 as "4 Hrs".
	                  if (frequencyMinutes == 15) {
	                      frequencyIndex = 0;
	                  } else if (frequencyMinutes == 30) {
	                      frequencyIndex = 1;
	                  } else if (frequencyMinutes == 60) {
	                      frequencyIndex = 2;
	                  } else if (frequencyMinutes == 120) {
	                      frequencyIndex = 3;
	                  }
	                  else if (frequencyMinutes == 240) {
	                      frequencyIndex = 4;
	                  }
	                  
	                  // Stores the raw day bits and the selection text. periodicDayString later
	                  // gates the custom-day prefill in dialog 4.
	                  periodicDayBits =   periodicSchedule.getSyncDays();
	                  periodicDayString = periodicSchedule.daySelection;
	  	            
	                  // Same Every/Week/Custom mapping as the direct-push section. Here, Custom
	                  // copies the day bits into periodicDayCount.
	                  if (periodicSchedule.daySelection.equals("Every")) {
	                      periodicDayLabel = "Every Day";
	                      periodicDayMode = 0;
	                  } else if (periodicSchedule.daySelection.equals("Week")) {
	                      periodicDayLabel = "Week Days";
	                      periodicDayMode = 1;
	                  }
	                  else {
	                      periodicDayLabel = "Custom";
	                      periodicDayMode = 2;
	                      
	                      periodicDayCount =  periodicSchedule.getSyncDays();
	                      
	                  }
	                  
	                  Button acSpinnerDays = (Button) findViewById(R.id.periodicsyncdays);
	                  acSpinnerDays.setText(periodicDayLabel);
	                  
	                  
	                   TextView acSpinner5 = (TextView) findViewById(R.id.tvperiodicStarttime);
	                   acSpinner5.setTag(String.valueOf(periodicStartHour));
	                   acSpinner5.setText(hourLabels[periodicStartHour]);
	                   TextView acSpinner6 = (TextView) findViewById(R.id.tvperiodicEndtime);
	                   acSpinner6.setTag(String.valueOf(periodicEndHour));
	                     
	                   acSpinner6.setText(hourLabels[periodicEndHour]);
	                  
	                   TextView acSpinner7 = (TextView) findViewById(R.id.tvfrequency);
	                   // The frequency tag holds the label index, not minutes.
	                   // buildPeriodicSchedule and the menu check both read the label text
	                   // instead.
	                   acSpinner7.setTag(String.valueOf(frequencyIndex));
	                   acSpinner7.setText(frequencyLabels[frequencyIndex]);
	                   
	                   
	                   
	                   Button ibtnPeriod = (Button) findViewById(R.id.btnIncPeriodicStarttime);
	                   Button ibtndecPeriod = (Button) findViewById(R.id.btnDecPeriodicStarttime);
	                   Button ibtnPeridoendTime = (Button) findViewById(R.id.btnIncshEndtime);
	                   Button ibtndecPeridoendTime = (Button) findViewById(R.id.btnDecPeriodicEndtime);
	                   Button ibtnfrequency = (Button) findViewById(R.id.btnIncfrequency);
	                   Button ibtndecfrequency = (Button) findViewById(R.id.btnDecfrequency);
	                   TextView shsT = (TextView) findViewById(R.id.shstimeheading);
	                  
	                   TextView shetT = (TextView) findViewById(R.id.shendtimeheading);
	                   TextView freT = (TextView) findViewById(R.id.frequencyheading);
	                   TextView shsTV = (TextView) findViewById(R.id.tvperiodicStarttime);
	                   TextView shetTV = (TextView) findViewById(R.id.tvperiodicEndtime);
	                   TextView freTV = (TextView) findViewById(R.id.tvfrequency);
	                 
	                   periodicCheck =(CheckBox)findViewById(R.id.Periodiccheck);
		      	
		      		if(periodicEnabled==1)
		      			periodicCheck.setChecked(true);
		      		
		      		
		      		// The listener receives the periodic day button, the six periodic time and
		      		// frequency buttons, and six text views along with the activity.
		      		periodicCheck.setOnClickListener( new PeriodicCheckListener(this,acSpinnerDays,ibtnPeriod,ibtndecPeriod,
		      				ibtnPeridoendTime,ibtndecPeridoendTime,ibtnfrequency,ibtndecfrequency,shsT,shetT,freT,shsTV,shetTV,freTV));
		      		
	                   
	                ((Button) findViewById(R.id.dpsyncdaysbutton)).setOnClickListener(new ShowSyncDaysDialogClickListener(this));
	                 
	                // The same button as acSpinnerDays above, looked up again before its click
	                // listener is set.
	                acSpinnerDays = (Button) findViewById(R.id.periodicsyncdays);
	                	                 
	                acSpinnerDays.setOnClickListener(new ShowPeriodicDaysDialogClickListener(this));
	               
	                	                 
	               // Each of the ten increment and decrement buttons gets its own listener bound
	               // to the single text view it steps. The two frequency buttons are bound to
	               // tvfrequency.
	               ibtnstartTime.setOnClickListener(new HourIncrementListener(this, acSpinner2));
	               ibtndecstartTime.setOnClickListener(new HourDecrementListener(this, acSpinner2));
	                ibtndpendTime.setOnClickListener(new HourStepUpListener(this, acSpinner3));
	               ibtndecdpendTime.setOnClickListener(new CustomHourDownListener(this, acSpinner3));
	               ibtnPeriod.setOnClickListener(new CustomHourUpListener(this, acSpinner5));
	                ibtndecPeriod.setOnClickListener(new CustomHourDownWrapListener(this, acSpinner5));
	               ibtnPeridoendTime.setOnClickListener(new CustomHourUpWrapListener(this, acSpinner6));
	               ibtndecPeridoendTime.setOnClickListener(new CustomMinuteDownListener(this, acSpinner6));
	               ibtnfrequency.setOnClickListener(new CustomMinuteUpListener(this, acSpinner7));
	               ibtndecfrequency.setOnClickListener(new CustomMinuteDownAltListener(this, acSpinner7));
	                
	     }
	 
	
	/**
	 * Ids 1 and 2 are single-choice dialogs over R.array.syncdays, preselecting directPushDayMode
	 * and periodicDayMode respectively. Ids 3 and 4 are multi-choice over R.array.Days with
	 * nothing preselected; onPrepareDialog sets their checks each time they are shown. Any other
	 * id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder;
		AlertDialog alertDialog;
		switch (id) {
		case 1:
			
			builder = new AlertDialog.Builder(this);
			 alertDialog = builder.setTitle(
			                R.string.syncdays)
                .setSingleChoiceItems(R.array.syncdays, directPushDayMode,
                        new CustomPeriodChoiceListener(this))
                .setPositiveButton(R.string.ok_button,
                        new DaysDialogConfirmListener(this))
                .setNegativeButton(R.string.cancel_button,
                        new DaysDialogRestoreListener(this)).create();
			
			return alertDialog;

			
		case 2:
			builder = new AlertDialog.Builder(this);
			alertDialog = builder.setTitle(
                    R.string.syncdays)
            .setSingleChoiceItems(R.array.syncdays, periodicDayMode,
                    new PeriodChoiceListener(this))
            .setPositiveButton(R.string.ok_button,
                    new PeriodDaysDialogConfirmListener(this))
            .setNegativeButton(R.string.cancel_button,
                    new PeriodDaysDialogRestoreListener(this)).create();
			
			return alertDialog;
		case 3:
			builder = new AlertDialog.Builder(this);
			alertDialog = builder.setTitle(R.string.choose_days)
                    .setMultiChoiceItems(R.array.Days, null,
                            new MultiChoiceNoOpListener(this))
                    .setPositiveButton(R.string.ok_button,
                            new CustomScheduleDaysConfirmListener(this))
                    .setNegativeButton(R.string.cancel_button,
                            new SyncDaysPresetListener(this))
                    .create();
			return alertDialog;
		
		case 4:
			builder = new AlertDialog.Builder(this);
			alertDialog = builder
					.setTitle(R.string.choose_days)
					.setMultiChoiceItems(R.array.Days, null,
							new DayChoiceListener(this))
					.setPositiveButton(R.string.ok_button,
							new PeriodicDaysConfirmListener(this))
					.setNegativeButton(R.string.cancel_button,
							new PeriodicDaysPresetListener(this)).create();
			return alertDialog;
		}
		return dialog;
	}
	
	
	@Override
	protected void onDestroy() {
		// The reminder flag is kept when the activity was already finishing at its last onPause,
		// and cleared otherwise.
		if (!finishingOnPause) {
            AppState.reminderActive = false;
        }
        try {
            unregisterReceiver(screenStateReceiver);
        } catch (Exception e) {
            
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key unregisters the screen receiver before the default handling runs.
        // Other keys pass straight through.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                try {
                    unregisterReceiver(screenStateReceiver);
                } catch (Exception e) {
                    
                }
                break;
        }
        return super.onKeyDown(keyCode,event);
    }
    
    /**
     * Only item 10, added in onPrepareOptionsMenu, is handled. With both boxes checked, both
     * schedules are built and tested for overlap and frequency before anything is saved. With one
     * box checked, that schedule is saved without either test. With neither checked, the
     * alert_select message is shown and nothing is saved.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean checkFlag = true;
        // Handle item selection
        switch (item.getItemId()) {
            
            case 10:
                try {
					unregisterReceiver(screenStateReceiver);
				} catch (Exception e) {
					
				}
                // The direct-push branch is entered first when both boxes are checked, so the
                // single-box branches below handle exactly one checked box.
                if (directPushCheck.isChecked()== true && periodicCheck.isChecked()==true) {

					directPushSchedule = new SyncSchedule();
					directPushSchedule = buildDirectPushSchedule();

					periodicSchedule = new SyncSchedule();
					periodicSchedule = buildPeriodicSchedule();

					SyncSchedule bean1 = directPushSchedule;
					SyncSchedule bean2 = periodicSchedule;

					// A day counts as shared when its name from the first list appears, as a
					// string, in the second list.
					Vector list1Days = dayHelper.getDayNames(bean1.getSyncDays());
					Vector list2Days = dayHelper.getDayNames(bean2.getSyncDays());
					// checking for same days
					boolean overlappingDays = false;
					int overlapCount = 0;
					for (int i = 0; i < list1Days.size(); i++) {
						if (list2Days.contains(list1Days.elementAt(i)
								.toString()))
							overlapCount++;
					}
					// Hours are compared only when at least one day is shared. Example: direct
					// push 7 to 19 and periodic 18 to 7 share hour 18, so the overlap alert is
					// shown. The same days with periodic 19 to 7 share no hour and pass.
					if (overlapCount > 0) {
						Vector list1Hours = hourRange(bean1.getStartTime(),
								bean1.getEndTime());
						Vector list2Hours = hourRange(bean2.getStartTime(),
								bean2.getEndTime());

						for (int i = 0; i < list1Hours.size(); i++) {
							if (list2Hours.contains(list1Hours.elementAt(i))) {
								overlappingDays = true;
								break;
							}
						}
					}
					if (overlappingDays) {

						showMessageDialog(getResources()
		                        .getString(R.string.alert_overlapping_schedules));
					} else {
						
						 TextView acSpinner5 = (TextView) findViewById(R.id.tvperiodicStarttime);
		                   TextView acSpinner6 = (TextView) findViewById(R.id.tvperiodicEndtime);
		                      
		                   TextView acSpinner7 = (TextView) findViewById(R.id.tvfrequency);
		                   startTimeText = acSpinner5.getText().toString();
		                    endTimeText = acSpinner6.getText().toString();
		                    frequencyText = acSpinner7.getText().toString();
		                    
		                    int psptime = Integer.parseInt(acSpinner5.getTag().toString());
		                    int pspetime = Integer.parseInt(acSpinner6.getTag().toString());;
		                    
		                    
		                      
		                    
		                    // Here the hour labels map to 1, 2 and 4 so they can be compared with
		                    // a window length in whole hours. This value feeds only the check
		                    // below and is not saved.
		                    int frequency = 0;
		                    if (frequencyText.equals("15 Min")) {
		                        frequency = 15;
		                        
		                    }else if (frequencyText.equals("30 Min")) {
		                        frequency = 30;
		                       
		                    }else if (frequencyText.equals("1 Hr")) {
		                        frequency = 1;
		                     
		                    }else if (frequencyText.equals("2 Hrs")) {
		                        frequency = 2;
		                      
		                    } else if (frequencyText.equals("4 Hrs")) {
		                        frequency = 4;
		                      
		                    }
		                    
		                   
							
							
							// Window length in whole hours, taken from the tags rather than the
							// labels. Example: start 19, end 21 with "2 Hrs" gives diff 2, equal
							// to frequency 2, so checkFlag turns false and the frequency alert is
							// shown. A window that wraps midnight gives a negative diff and skips
							// the check. A diff of 0 leaves checkFlag true. A 15 or 30 value is
							// never compared with diff.
							int diff=pspetime -psptime;
							if(diff>=0){
								 if( diff > 0) {
									 if( frequency < 15 && diff == frequency )
		                         		checkFlag = false;
		                         
		                     }
								 else if (diff == 0) {
		                         checkFlag = true;
		                     }
							}
							
							// Writes go in a fixed order: the direct-push row, the periodic row,
							// the check box flags, then launchScheduledList, which finishes this
							// activity.
							if (checkFlag){
								saveSyncSchedule(directPushSchedule);
								saveSyncSchedule(periodicSchedule);
								saveSettings();
								launchScheduledList(context);
							}
							
							else{
		                      showMessageDialog(getResources()
		                       .getString(R.string.alert_NotValid_Frequency));
		                      
		                  }
					}
					break;
				}
                else 
				
					if(directPushCheck.isChecked()==true) {
					
					// Only direct push is checked, so its row is saved without the overlap or
					// frequency checks.
					directPushSchedule = new SyncSchedule();
					directPushSchedule = buildDirectPushSchedule();
					
					saveSyncSchedule(directPushSchedule);
					saveSettings();
					launchScheduledList(context);
					break;
				}
					
				else 
					if(periodicCheck.isChecked()==true) {
					
					 // Only periodic sync is checked, so its row is saved without the frequency
					 // check used in the combined branch.
					 periodicSchedule = new SyncSchedule();
					 periodicSchedule = buildPeriodicSchedule();
					 saveSyncSchedule(periodicSchedule);
						saveSettings();
						launchScheduledList(context);
						break;
					}
				else if(!directPushCheck.isChecked() && !periodicCheck.isChecked()) {
					showMessageDialog(getResources()
	                            .getString(R.string.alert_select));
					 
					break;
					
				}
				break;
			
              
        }

        return super.onContextItemSelected(item);
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		// Captured now because onDestroy needs to know whether this pause was part of finishing.
		finishingOnPause = isFinishing();
		// The flag and the timestamp below let onResume decide whether this return is a resume
		// from the background and how long it lasted.
		EASSync.paused = true;
		 Calendar calendar = Calendar.getInstance();
	        java.util.Date now = calendar.getTime();
	        calendar.setTime(now);
	        lastPauseTime = calendar.getTimeInMillis();
	}

	  @Override
	  protected void onPrepareDialog(int id, Dialog dialog){
	        super.onPrepareDialog(id,dialog);
	        switch(id){
	            case 1: //direct push sync days
	            	
		            ListView list = ((AlertDialog)dialog).getListView();
		            String print1 = "count..........::" + list.getCount();
		           
		            
		            
		            // Exactly one of the three rows is checked to match directPushDayMode.
		            if (directPushDayMode == 0) {
		            	list.setItemChecked(0, true);
		                list.setItemChecked(1, false);
		                list.setItemChecked(2, false);
		               
		            }else if (directPushDayMode == 1) {
		            	list.setItemChecked(0, false);
		                list.setItemChecked(1, true);
		                list.setItemChecked(2, false);
		               
		            }else if (directPushDayMode == 2) {
		            	list.setItemChecked(0, false);
		                list.setItemChecked(1, false);
		                list.setItemChecked(2, true);
		               
		            }
		            
		            
		            
		            // Checks the row for the current mode, which repeats the branch above for
		            // modes 0 to 2.
		            list.setItemChecked(directPushDayMode, true);
		           
		            break;
	            // Mirrors case 1, using periodicDayMode.
	            case 2: //periodic sync days
	            	
		            ListView list1 = ((AlertDialog)dialog).getListView();
		          
		            
		                       

		            if (periodicDayMode == 0) {
		            	list1.setItemChecked(0, true);
		                list1.setItemChecked(1, false);
		                list1.setItemChecked(2, false);
		               
		            }else if (periodicDayMode == 1) {
		            	list1.setItemChecked(0, false);
		                list1.setItemChecked(1, true);
		                list1.setItemChecked(2, false);
		               
		            }else if (periodicDayMode == 2) {
		            	list1.setItemChecked(0, false);
		                list1.setItemChecked(1, false);
		                list1.setItemChecked(2, true);
		               
		            }
		            
		            
		            
		            list1.setItemChecked(periodicDayMode, true);
		            break;
	           
	            case 3://direct push custom days
	            	
	            	
                    ListView list3 = ((AlertDialog)dialog).getListView();
                    
                    String print3 =  "dpdaycount@@@@@@@@::" + directPushDayCount;
                	
                	
                   // The chosen days come from directPushOkDayCount unless it is 0 or equals
                   // directPushDayCount, in which case directPushDayCount is used.
                   if( directPushDayString.equals("Custom")){ 
                	   if(directPushOkDayCount==0 || directPushOkDayCount==directPushDayCount)
                         directPushSelectedDays = dayHelper.getDayNames(directPushDayCount);
                   
                    else {
                    	
                    	directPushSelectedDays = dayHelper.getDayNames(directPushOkDayCount);
                       
                    }
                   }
                    print3 =  "dpSelectedDay::" + directPushSelectedDays;
                    // Day names map to rows 0 to 6 from "Sun" to "Sat", and any other name is
                    // ignored. Rows are only ever checked here, never unchecked, so a row left
                    // checked from an earlier showing stays checked.
                    if (directPushSelectedDays != null) {
                        for (int i = 0; i < directPushSelectedDays.size(); i++) {
                            String day = directPushSelectedDays.elementAt(i).toString();
                            if (day.equals("Sun")) {
                                list3.setItemChecked(0, true);
                            } else if (day.equals("Mon")) {
                                list3.setItemChecked(1, true);
                            } else if (day.equals("Tue")) {
                                list3.setItemChecked(2, true);
                            } else if (day.equals("Wed")) {
                                list3.setItemChecked(3, true);
                            } else if (day.equals("Thu")) {
                                list3.setItemChecked(4, true);
                            } else if (day.equals("Fri")) {
                                list3.setItemChecked(5, true);
                            } else if (day.equals("Sat")) {
                                list3.setItemChecked(6, true);
                            }
                        }
                    }
                
                    break;
	                
	              
	            case 4://periodic push custom days
	            	 ListView list4 = ((AlertDialog)dialog).getListView();
	                 
	                 String print7 =  "shday@@@@@@@@::" +  periodicDayString;
	                 // Same selection rule as case 3, using periodicOkDayCount and
	                 // periodicDayCount.
	                 if( periodicDayString.equals("Custom")){ 
	                	 if(periodicOkDayCount==0 || periodicOkDayCount==periodicDayCount)
	                		 periodicSelectedDays = dayHelper.getDayNames(periodicDayCount);
	                    
	                 else {
	                 	
	                	 periodicSelectedDays = dayHelper.getDayNames(periodicOkDayCount);
	                    
	                 }
	                 }
	                 
	                 print7 =  "shSelectedDay::" + periodicSelectedDays;
	                 // Same Sun-to-Sat row mapping as case 3. Rows are only ever checked, never
	                 // cleared.
	                 if (periodicSelectedDays != null) {
	                     for (int i = 0; i < periodicSelectedDays.size(); i++) {
	                         String day = periodicSelectedDays.elementAt(i).toString();
	                         if (day.equals("Sun")) {
	                             list4.setItemChecked(0, true);
	                         } else if (day.equals("Mon")) {
	                             list4.setItemChecked(1, true);
	                         } else if (day.equals("Tue")) {
	                             list4.setItemChecked(2, true);
	                         } else if (day.equals("Wed")) {
	                             list4.setItemChecked(3, true);
	                         } else if (day.equals("Thu")) {
	                             list4.setItemChecked(4, true);
	                         } else if (day.equals("Fri")) {
	                             list4.setItemChecked(5, true);
	                         } else if (day.equals("Sat")) {
	                             list4.setItemChecked(6, true);
	                         }
	                     }
	                 }
                
	                 break;
	            
	              
	        }
	  }

	  @Override
	  public boolean onPrepareOptionsMenu(Menu menu) {

		  // Clearing first keeps a single item with id 10, which onOptionsItemSelected handles,
		  // however often the menu is prepared.
		  menu.clear();
	        menu.add(0, 10, 0, R.string.updatesync)
	                .setIcon(android.R.drawable.ic_menu_add);

	        return super.onPrepareOptionsMenu(menu);
	    }
	  
	  @Override
	  protected void onResume(){
	        super.onResume();
	        // Pairs with the unregister in onStop.
	        registerReceiver(remoteWipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
	        IntentFilter iFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
	        // The same receiver is registered once per filter, so it gets both screen-on and
	        // screen-off broadcasts.
	        registerReceiver(screenStateReceiver, iFilter);
	        IntentFilter iiFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
	        registerReceiver(screenStateReceiver, iiFilter);
	       
            // True only after onPause without a later onCreate or onActivityResult clearing it, so
            // the PIN check runs on a return from the background.
            if (EASSync.paused) {
            	
            	EASSync.paused = false;
            	  AccountDatabase db = new AccountDatabase(context);
                  int rememberPin = 0;
                  String lastLogin = "";
                  int inactiveTime = 0;
                  String serverType="";
                  Cursor cur = null;
                  try {
                      cur = db.getAccounts("DB_EAS_ACCOUNT" + HashUtil.currentKeyHash());
                      // The moveToFirst result is not checked. An empty account table makes the
                      // reads throw into the catch block, and no PIN screen is started.
                      cur.moveToFirst();
                     
                      lastLogin= cur.getString(cur.getColumnIndexOrThrow("LAST_LOGIN"));
                      rememberPin =  cur.getInt(cur.getColumnIndexOrThrow("REMEMBER_PIN"));
                      inactiveTime =  cur.getInt(cur.getColumnIndexOrThrow("INACTIVE_TIME"));
                      serverType = cur.getString(cur.getColumnIndexOrThrow("SERVER_TYPE"));
                      
                      cur.close();
                
	                // The timeout is in milliseconds. A positive inactiveTime counts as minutes
	                // when serverType is "2.5" and as seconds otherwise. Example: 5 gives 300000
	                // with "2.5" and 5000 otherwise. Without it, rememberPin 1, 3 or 5 counts as
	                // minutes, so 3 gives 180000. In every other case it stays 0.
	                int secTime = 0;
	                if (inactiveTime > 0) {
	                    if(serverType.equals("2.5")){
	                        secTime = inactiveTime * 60 * 1000;
	                    }else{
	                        secTime = inactiveTime * 1000;
	                    }
	                                           
	                }else if(rememberPin == 1 || rememberPin == 3 || rememberPin == 5){
	                    secTime = rememberPin * 60 * 1000;
	                }
	                
	                Calendar cal = Calendar.getInstance();
	                java.util.Date now = cal.getTime();
	                cal.setTime(now);
	                long currentMilis = cal.getTimeInMillis();
	                // Milliseconds since the last onPause, using the same clock as lastPauseTime.
	                long millisDiff = currentMilis - lastPauseTime;
	                if (pendingPinCheck) {
	                    pendingPinCheck = false;
	                    // A PIN is required when a positive inactivity timeout has elapsed. It is
	                    // also required when inactiveTime is -1 and the rememberPin timeout (1, 3
	                    // or 5 minutes) has elapsed.
	                    if (inactiveTime > 0 && (millisDiff >= secTime)) {
	                        EASSync.pinRequired = true;
	                        // The wipe state is moved to 3 only when it is still -1. Any other
	                        // value is left as it is.
	                        if (EASSync.deviceWipeState == -1) {
	                            EASSync.deviceWipeState = 3;
	                        }
	                        EASSync.devicePasswordExpiration = 1;
	                        Intent i = new Intent(this, PausePinEntry.class);
	                       
	                        // Request code 25 brings the result back through onActivityResult,
	                        // which also clears EASSync.paused.
	                        startActivityForResult(i, 25);

	                    } else if (inactiveTime == -1 && (millisDiff  >= secTime) && (rememberPin == 1 || rememberPin == 3 || rememberPin == 5)) {
	                        EASSync.pinRequired = true;
	                        if (EASSync.deviceWipeState == -1) {
	                            EASSync.deviceWipeState = 3;
	                        }
	                        EASSync.devicePasswordExpiration = 1;
	                        Intent i = new Intent(this, PausePinEntry.class);
	                        startActivityForResult(i, 25);
	                    }
	                } else {
	                    // A PIN is always required when rememberPin is 0. With 24, one is required
	                    // when LAST_LOGIN differs from today's day of the month as text (for
	                    // example "14" on the 15th). With 1, 3 or 5, one is required once that
	                    // many minutes have passed.
	                    if (rememberPin == 0 || (rememberPin == 24 &&
	                            !lastLogin.equals(String.valueOf(cal.get(Calendar.DATE)))) ||
	                            ((millisDiff  >= secTime) && (rememberPin == 1 || rememberPin == 3 || rememberPin == 5))) {
	                       
	                        EASSync.pinRequired = true;
	                        if (EASSync.deviceWipeState == -1) {
	                            EASSync.deviceWipeState = 3;
	                        }
	                        EASSync.devicePasswordExpiration = 1;
	                        Intent i = new Intent(this, PausePinEntry.class);
	                        startActivityForResult(i, 25);
	                    }
	                }
                  } catch (Exception ex) {
                      ex.printStackTrace();
                      
                     
                  } finally {
                      if (cur != null) cur.close();
                      db.close();
                  }
	                
	            }
	        
	  }
	  @Override
	  protected void onStop(){
	        super.onStop();
	        try{
	            // Pairs with the registration in onResume. The exception is ignored when the
	            // receiver is not registered.
	            unregisterReceiver(remoteWipeReceiver);
	        }catch(Exception e){}
	  }
	  
}
