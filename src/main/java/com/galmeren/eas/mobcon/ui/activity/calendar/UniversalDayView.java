/*
 * Shows one day of calendar events merged from every account in the ACCOUNTS preferences.
 * CalendarLoader loads the week around weekStartKey into static per-day, per-hour strings
 * (repeatGrid, noRepeatGrid). buildEventGrid turns the visible hour range of the current day into
 * eventGrid, with one column per concurrent event. hourBounds and hourCellData hold the screen
 * rectangles of hour rows and event cells, and the tap and long-press handlers hit-test against
 * them. Keys, flings and taps move the selected hour, column or day; reaching an edge of the
 * loaded range reloads the week behind progress screen 9 on a worker thread. onPause and onResume
 * time the pause for the PIN lock and handle a change of default account.
 */
package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyManager;
import com.galmeren.eas.db.AccountDatabase;
import com.galmeren.eas.db.CalendarDatabase;
import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.mobcon.ui.activity.account.PausePinEntry;
import com.galmeren.eas.schedule.CalendarEvent;
import com.galmeren.eas.schedule.CalendarLoader;
import com.galmeren.eas.schedule.ConfigManager;
import com.galmeren.eas.schedule.CalendarReminderManager;
import com.galmeren.eas.sync2.SyncController;
import com.galmeren.eas.sync2.SyncHelper;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.CalendarLabels;
import com.galmeren.eas.sorting.HashUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class UniversalDayView extends Activity implements GestureDetector.OnGestureListener 
{
	/**
	 * Static and set to the newest instance in onCreate, so the static isCalendarSyncEnabled, the
	 * intents and the database helpers all use the most recently created activity.
	 */
	static Context appContext;
	public static CalendarEvent[] eventArray = null;
	private Application application;
	String dateString;
	Account account;
	
	int year;
	int month;
	int dayOfMonth;
	/**
	 * Shared scratch fields. showEventBubble overwrites them twice while parsing the start and end
	 * times, so after a bubble they hold the event's end date; onCreateDialog sets them from
	 * selectedDate before building the picker.
	 */
	int pickerYear;
	int pickerMonth;
	int pickerDay;
	float startX;
	float viewWidth;
	float viewHeight;
	float scrollOffset;
	Paint paint;
	Calendar calendar;
	private String cellData;
	private String cellItem;
	private String[] cellFields;
	private String matchedEntry;
	String timeText;
	private String dayDetailData;
	private String dayCompactData;
	private String[] rowSegments;
	private String[] segmentFields;
	boolean pendingRefresh;
	private GestureDetector mGestureDetector;
	private Calendar weekCalendar;
	/**
	 * Both are set by computeWeekStart. weekStartKey is the yyyyMMdd string passed to
	 * CalendarLoader.loadWeek by loadEvents.
	 */
	private long weekStartMillis;
	private SimpleDateFormat dateFormatter;
	String weekStartKey;
	private int scrollDelta;
	CalendarEvent selectedEvent;
	/**
	 * Read by the tap, long-press and key handlers in steps of two while the selection is in the
	 * all-day strip. eventBounds is read as column x edges, with its last element used as the
	 * lower y limit of that strip.
	 */
	String[] eventIds;
	String[] eventBounds;
	float columnStart;
	float columnEnd;
	String[] eventParts;
	int eventCount;
	float hourTop;
	float hourBottom;
	float hourHeight;
	private int eventIndex;
	private float touchX;
	private float touchY;
	private String tappedId;
	private String cellId;
	int dayEventCount;
	private boolean reloading;
	LinearLayout calendarLayout;
	/**
	 * Visible hour range, with lastHour exclusive: the down key treats lastHour-1 as the bottom
	 * row. initDayView sets 8 to 18 in portrait and 8 to 16 otherwise, and flings and edge key
	 * presses shift both ends while keeping their distance.
	 */
	int firstHour;
	int lastHour;
	int currentHour;
	int gridHeight;
	int currentHourOfDay;
	
	int hourIndex;
	int selectedHour;
	protected int accountIndex;
	protected String lastAccountEmail;
	protected ArrayAdapter accountAdapter;
	DayCanvasView calendarView;
	PopupWindow bubblePopup;
	View bubbleView;
	/**
	 * Posted 5000 ms after a bubble is shown and removed before the next one is shown, so only the
	 * latest bubble's timer runs.
	 */
	HideBubbleTask hideBubble = new HideBubbleTask(this);
	private String[] hourLabels = null;
	private int selectedRow = 0;
	String selectedDate = "";
	String dateHeader = "";
	private int selectedHourRow = 0;
	/**
	 * -1 when the intent carries no positive DAY_VIEW_HOUR; a long press sets it to the hour row
	 * under the finger, and deleting an all-day event resets it to 0.
	 */
	int selectedHourSlot = -1;
	private Vector cellVector = new Vector();
	private int dayCount = 0;
	private int compactCount = 0;
	private String pendingKey = "";
	private Vector slotVector = new Vector();
	private int slotCount = 0;
	String currentSlot = "";
	String currentSlotText = "";
	private Vector dayVector = new Vector();
	private Vector compactVector = new Vector();
	String[][] eventGrid = null;
	int maxEventsPerHour = 0;
	private boolean found = false;
	String selectedServerId = "";
	/**
	 * Set true wherever the hour range, the day or the data change, and false by key moves that
	 * only change the selection within the current layout.
	 */
	boolean needsReload = true;
	/**
	 * Per hour, hourBounds holds the top and bottom y as strings, or null for a row with no
	 * rectangle. hourCellData holds "~"-separated rows of "x1&x2&y1&y2&id", with "null" for an
	 * empty row. Every day or range change replaces both with fresh empty arrays, so old
	 * rectangles are never hit-tested.
	 */
	String[][] hourBounds = new String[24][2];
	String[] hourCellData = new String[24];
	String[] monthNames = { "January", "February", "March", "April", "May", "June", "July", "August",
								"September", "October", "November", "December" };
	private final int itemDeleteId = 7;
	private final int itemCancelId = 8;
	private boolean busy = false;
	private ProgressDialog progressDialog = null;
	/**
	 * volatile because onResume also uses this flag as a handshake with AccountSwitchThread and
	 * spins until another thread clears it.
	 */
	volatile boolean fromMonthScreen = false;
	/**
	 * Wall-clock time of the last onPause in milliseconds; onResume subtracts it from the current
	 * time to get the idle time checked against the PIN timeout.
	 */
	private long pausedAt = 0;
	boolean resumedFromPause = false;
	private String emailAddress = "";
	private String serverName = "";
	private String userName = "";
	/**
	 * Set from the meeting status: 0 gives 0 (delete), 1 gives 3 (cancel), 3 gives 6 (decline).
	 * Any other status keeps the previous value.
	 */
	int actionType = 0;
	String allDayIds = "";
	/**
	 * Position in eventIds while the selection sits in the all-day strip (selectedHour == -1); the
	 * left and right keys move it in steps of two.
	 */
	private int eventCursor = 0;
	boolean reloadingFlag = false;
	private SyncController syncState = null;
	private int pendingCount = 0;
	
	private Spinner accountSpinner = null;
		
	/**
	 * Registered for screen on and off in onResume; unregistered on BACK, on a device wipe and in
	 * onDestroy, with errors ignored because it may already be unregistered.
	 */
	BroadcastReceiver screenStateReceiver = new DayScreenReceiver(this);
	
	/**
	 * Registered in onResume and unregistered in onStop, so it only listens while the screen is
	 * visible.
	 */
	BroadcastReceiver remoteWipeReceiver = new UniversalDayViewCloseReceiver(this);
	
	DatePickerDialog.OnDateSetListener dateSetListener = new UniversalDayViewDateSetListener(this);
	
	Handler messageHandler = new UniversalDayViewErrorHandler(this);
	
	Handler refreshHandler = new UniversalDayViewProgressHandler(this);
	
	public UniversalDayView() 
	{
	}
	
	/**
	 * Fills the popup bubble from selectedEvent and shows it for five seconds; nothing happens
	 * when no event is selected. The time text is chosen among four layouts: same calendar day, a
	 * multi-day all-day event, same month and year, or different months with years. Any parsing or
	 * view failure is printed and no bubble appears.
	 */
	void showEventBubble()
	{
		try
		{
			int endHour=12;
			if (selectedEvent!=null)
			{
				calendarView.getHandler().removeCallbacks(hideBubble);
				String title=selectedEvent.getTitle();
				// A 30-character title becomes its first 22 characters plus "...", 25 characters
				// in all; an empty title becomes "No Title".
				if (title.length()>25)
					title=title.substring(0, 22) + "...";
				if (title.length()<=0)
					title="No Title";
				((TextView) bubbleView.findViewById(R.id.event_title)).setText(title == null && title == "" ? "" : title);
				((ImageView) bubbleView.findViewById(R.id.reminder_icon))
						.setVisibility(selectedEvent.getReminder().length() > 0 ? View.VISIBLE : View.GONE);
				((ImageView) bubbleView.findViewById(R.id.repeat_icon))
						.setVisibility(selectedEvent.getRecurType().length() > 0 ? View.VISIBLE : View.GONE);
				
				String startTime=selectedEvent.getStartTime();
				String endTime=selectedEvent.getEndTime();
				Calendar startCal=Calendar.getInstance();
				Calendar endCal=Calendar.getInstance();
				String timeLabel;
				
				// The start and end strings are read as yyyyMMdd at positions 0-8, one separator
				// character, then HH and mm at positions 9-13. Either string being empty leaves
				// the time label null.
				if (startTime.length()!=0 && endTime.length()!=0)
				{
					timeText=null;
					pickerYear=Integer.parseInt(startTime.substring(0, 4));
					pickerMonth=Integer.parseInt(startTime.substring(4, 6));
					// Calendar months are zero-based, so the stored 1-12 becomes 0-11.
					pickerMonth--;
					pickerDay=Integer.parseInt(startTime.substring(6, 8));
					int startHour=Integer.parseInt(startTime.substring(9, 11));
					int startMinute=Integer.parseInt(startTime.substring(11, 13));
					startCal.set(pickerYear, pickerMonth, pickerDay, startHour, startMinute);
					
					pickerYear=Integer.parseInt(endTime.substring(0, 4));
					pickerMonth=Integer.parseInt(endTime.substring(4, 6));
					pickerMonth--;
					pickerDay=Integer.parseInt(endTime.substring(6, 8));
					int endHourOfDay=Integer.parseInt(endTime.substring(9, 11));
					int endMinute=Integer.parseInt(endTime.substring(11, 13));
					endCal.set(pickerYear, pickerMonth, pickerDay, endHourOfDay, endMinute);
					
					// Minutes below ten get a leading zero, so 5 shows as "05".
					int startMin=startCal.get(Calendar.MINUTE);
					String startMinText;
					if (startMin<10)
						startMinText="0" + startMin;
					else
						startMinText="" + startMin;
					
					int endMin=endCal.get(Calendar.MINUTE);
					String endMinText;
					if (endMin<10)
						endMinText="0" + endMin;
					else
						endMinText="" + endMin;
					
					// The order of checks matters. A same-day event shows "h:mmAM - h:mmPM" plus
					// one weekday and date. Only events spanning days reach the all-day test,
					// which prints both dates with a fixed "00:00". Timed events in one month
					// print both dates without a year; all others add the year to each end.
					if (endCal.get(Calendar.DAY_OF_MONTH)==startCal.get(Calendar.DAY_OF_MONTH)
							&& endCal.get(Calendar.MONTH)==startCal.get(Calendar.MONTH)
							&& endCal.get(Calendar.YEAR)==startCal.get(Calendar.YEAR))
					{
						//same day
						StringBuilder builder=new StringBuilder(String.valueOf(Integer.toString(startCal.get(Calendar.HOUR)==0
								? startHour==12 ? 12 : 0 : startCal.get(Calendar.HOUR)))).append(":").append(startMinText)
								.append(startCal.get(Calendar.AM_PM)==0 ? "AM" : "PM").append(" - ");
						// endHour starts at 12 and becomes 0 unless the parsed end hour is 12. An
						// event ending at 00:15 therefore shows "0:15AM", and one ending at 12:15
						// shows "12:15PM".
						if (endCal.get(Calendar.HOUR)==0)
						{
							if (endHourOfDay!=12)
								endHour=0;
						}
						else
							endHour=endCal.get(Calendar.HOUR);
						timeText=builder.append(Integer.toString(endHour)).append(":").append(endMinText)
								.append(endCal.get(Calendar.AM_PM)==0 ? "AM" : "PM").append(", ")
								.append(CalendarLabels.shortDayNames[endCal.get(Calendar.DAY_OF_WEEK) - 1]).append(", ")
								.append(monthNames[endCal.get(Calendar.MONTH)]).append(" ")
								.append(Integer.toString(startCal.get(Calendar.DAY_OF_MONTH))).append(" ").toString();
					}
					else
					if (!selectedEvent.getAllDay().equals("0"))
					{
						//all-day event over several days
						timeText=new StringBuilder("00:00").append(startCal.get(Calendar.AM_PM)==0 ? "AM" : "PM").append(", ")
								.append(CalendarLabels.shortDayNames[startCal.get(Calendar.DAY_OF_WEEK) - 1]).append(", ")
								.append(monthNames[startCal.get(Calendar.MONTH)]).append(" ")
								.append(Integer.toString(startCal.get(Calendar.DAY_OF_MONTH)))
								.append("  - 00:00").append(endCal.get(Calendar.AM_PM)==0 ? "AM" : "PM").append(", ")
								.append(CalendarLabels.shortDayNames[endCal.get(Calendar.DAY_OF_WEEK) - 1]).append(", ")
								.append(monthNames[endCal.get(Calendar.MONTH)]).append(" ")
								.append(Integer.toString(endCal.get(Calendar.DAY_OF_MONTH))).append(" ").toString();
					}
					else
					if (endCal.get(Calendar.MONTH)==startCal.get(Calendar.MONTH) && endCal.get(Calendar.YEAR)==startCal.get(Calendar.YEAR))
					{
						//same month
						StringBuilder builder=new StringBuilder(String.valueOf(Integer.toString(startCal.get(Calendar.HOUR)==0
								? startHour==12 ? 12 : 0 : startCal.get(Calendar.HOUR)))).append(":").append(startMinText)
								.append(startCal.get(Calendar.AM_PM)==0 ? "AM" : "PM").append(", ")
								.append(CalendarLabels.shortDayNames[startCal.get(Calendar.DAY_OF_WEEK) - 1]).append(", ")
								.append(monthNames[startCal.get(Calendar.MONTH)]).append(" ")
								.append(Integer.toString(startCal.get(Calendar.DAY_OF_MONTH)))
								.append("  - ");
						// Same end-hour rule as in the same-day layout: 12 stays 12 and midnight
						// becomes 0.
						if (endCal.get(Calendar.HOUR)==0)
						{
							if (endHourOfDay!=12)
								endHour=0;
						}
						else
							endHour=endCal.get(Calendar.HOUR);
						timeText=builder.append(Integer.toString(endHour)).append(":").append(endMinText)
								.append(endCal.get(Calendar.AM_PM)==0 ? "AM" : "PM").append(", ")
								.append(CalendarLabels.shortDayNames[endCal.get(Calendar.DAY_OF_WEEK) - 1]).append(", ")
								.append(monthNames[endCal.get(Calendar.MONTH)]).append(" ")
								.append(Integer.toString(endCal.get(Calendar.DAY_OF_MONTH))).append(" ").toString();
					}
					else
					{
						// Months or years differ, so each end also gets " ," and its four-digit
						// year, and the end hour uses the same 12 / 0 rule inline.
						timeText=new StringBuilder(String.valueOf(Integer.toString(startCal.get(Calendar.HOUR)==0
								? startHour==12 ? 12 : 0 : startCal.get(Calendar.HOUR)))).append(":").append(startMinText)
								.append(startCal.get(Calendar.AM_PM)==0 ? "AM" : "PM").append(", ")
								.append(CalendarLabels.shortDayNames[startCal.get(Calendar.DAY_OF_WEEK) - 1]).append(", ")
								.append(monthNames[startCal.get(Calendar.MONTH)]).append(" ")
								.append(Integer.toString(startCal.get(Calendar.DAY_OF_MONTH)))
								.append(" ,").append(Integer.toString(startCal.get(Calendar.YEAR))).append(" - ")
								.append(Integer.toString(endCal.get(Calendar.HOUR)==0 ? endHourOfDay==12 ? 12 : 0
								: endCal.get(Calendar.HOUR))).append(":").append(endMinText)
								.append(endCal.get(Calendar.AM_PM)==0 ? "AM" : "PM")
								.append(", ").append(CalendarLabels.shortDayNames[endCal.get(Calendar.DAY_OF_WEEK) - 1]).append(", ")
								.append(monthNames[endCal.get(Calendar.MONTH)]).append(" ")
								.append(Integer.toString(endCal.get(Calendar.DAY_OF_MONTH))).append(" ,")
								.append(Integer.toString(endCal.get(Calendar.YEAR))).toString();
					}
					// timeText is a shared field; it keeps this label until fillEventCells next
					// clears it.
					timeLabel=timeText;
				}
				else
					timeLabel=null;
				
				((TextView) bubbleView.findViewById(R.id.time)).setText(timeLabel == null && timeLabel == "" ? "" : timeLabel);
				
				String location=selectedEvent.getLocation();
				// Locations longer than 25 characters are cut the same way as titles; a null
				// location is left as is.
				if (location!=null && location.length()>25)
					location=location.substring(0, 22) + "...";
				TextView whereView=(TextView) bubbleView.findViewById(R.id.where);
				whereView.setVisibility(View.VISIBLE);
				whereView.setText(location == null && location == "" ? "" : location);
				
				// The popup is not shown while the activity is finishing, but the hide callback is
				// posted either way and then finds nothing to dismiss.
				if (!isFinishing())
					bubblePopup.showAtLocation(calendarView, Gravity.BOTTOM, 20, 0);
				calendarView.postDelayed(hideBubble, 5000L);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	float computeEndPosition(int hour, int column, Vector bounds)
	{
		// The other bound elements are parsed without keeping the value, so a non-numeric element
		// still throws NumberFormatException.
		Float.valueOf(bounds.elementAt(0).toString()).floatValue();
		float startPos=Float.valueOf(bounds.elementAt(1).toString());
		float endPos=Float.valueOf(bounds.elementAt(2).toString());
		Float.valueOf(bounds.elementAt(3).toString()).floatValue();
		Float.valueOf(bounds.elementAt(4).toString()).floatValue();
		Float.valueOf(bounds.elementAt(5).toString()).floatValue();
		Float.valueOf(bounds.elementAt(6).toString()).floatValue();
		
		// The result depends only on bounds elements 1 and 2, whether the cell is filled, its
		// field count and the column. The hasEventInNextHour calls below only change the shared
		// scratch fields.
		String slot=eventGrid[hour][column];
		if (slot!=null && !slot.equals("null"))
		{
			String[] fields=slot.split("\u001d");
			if (fields.length==3)
			{
				if (column==0)
				{
					if (!hasEventInNextHour(fields[0]) && Integer.parseInt(fields[1])>0) {}
				}
				else
				if (!hasEventInNextHour(fields[0]))
					Integer.parseInt(fields[1]);
			}
			else
			if (column==0)
			{
				if (Integer.parseInt(fields[1])<30)
				{
					int minutes=Integer.parseInt(fields[3]);
					if (!hasEventInNextHour(fields[0]) && minutes>0 && minutes<=30)
					{
						int count=dayEventCount;
					}
				}
				endPos+=25.0F;
			}
			else
			if (Integer.parseInt(fields[1])<30)
			{
				Integer.parseInt(fields[3]);
				hasEventInNextHour(fields[0]);
			}
		}
		else
			endPos=startPos;
		
		return(endPos);
	}

	/**
	 * Uses the configuration orientation and falls back to the display size only when it is
	 * undefined: equal sides give square, a 480 x 800 display gives portrait, and a wider display
	 * gives landscape.
	 */
	public final int getScreenOrientation()
	{
	    Display getOrient = getWindowManager().getDefaultDisplay();
	    getOrient.getOrientation();
	    int orientation = getResources().getConfiguration().orientation;
	    // when the orientation is undefined, compare the display width and height
	    if(orientation==Configuration.ORIENTATION_UNDEFINED)
	    	orientation =  getOrient.getWidth()==getOrient.getHeight()?
	    	Configuration.ORIENTATION_SQUARE:
	        getOrient.getWidth() < getOrient.getHeight()?
	        Configuration.ORIENTATION_PORTRAIT:Configuration.ORIENTATION_LANDSCAPE;
	    	
	    return orientation;
	}
	
	/**
	 * Scans all 24 hours of hourCellData and returns the id of the cell rectangle containing the
	 * point, or "" if none does. The break leaves only the row loop of one hour, so within an hour
	 * the first match wins, but a later hour whose rectangle also contains the point overwrites
	 * it.
	 */
	private String findEventAt(float x, float y)
	{
		cellId="";
		
		for (int k=0; k<24; k++)
		{
			if (hourCellData[k]!=null)
			{
				// Each row is "x1&x2&y1&y2&id"; the literal "null" marks an empty row and is
				// skipped before parsing.
				rowSegments=hourCellData[k].split("~"); //split rows
				for (int l=0; l<rowSegments.length; l++)
				{
					if (rowSegments[l].equals("null")==false)
					{
						segmentFields=rowSegments[l].toString().split("&"); //split row columns
						
						if (x>=Float.parseFloat(segmentFields[0]) && x<=Float.parseFloat(segmentFields[1]))
						{
							if (y>=Float.parseFloat(segmentFields[2]) && y<=Float.parseFloat(segmentFields[3]))
							{
								cellId=segmentFields[4]; //event id
								break;
							}
						}	
					}
				}
			}
		}
		
		// rowSegments and segmentFields are shared fields and are cleared here after every scan.
		rowSegments=null;
		segmentFields=null;
		
		return(cellId);
	}
	
	/**
	 * Extends an event placed in one column down through the following hours. For each remaining
	 * step of the day range, it checks whether this day's repeatGrid entry for that hour contains
	 * serverId; if so, it writes into the same column unless the row already holds the same
	 * string. Hours past 23 count as not found, and a gap does not stop the loop. For example,
	 * with dayEventCount 10 and an event first placed at step 1, hours startHour24 through
	 * startHour24+8 are checked.
	 */
	private void fillEventCells(int startHour24, 
								int column, 
								String cellText, //cell text (may have multiple events)
								String serverId, 
								int rowIndex, 
								boolean recurEvent)
	{
		// timeText is shared with showEventBubble and used here as scratch for the matched entry,
		// then cleared on exit.
		timeText="";
		for (; rowIndex<dayEventCount; rowIndex++)
		{
			cellData=null;
			boolean found;
			
			if (startHour24<=23)
			{
				// The grids are indexed by day of month, so the calendar's DATE selects the
				// current day's row.
				cellData=CalendarLoader.repeatGrid[calendar.get(Calendar.DATE)][startHour24];
				if (cellData!=null)
					found=containsEventId(cellData, serverId);
				else
				{
					cellData="";
					found=false;
				}
			}
			else
			{
				cellData="";
				found=false;
			}
			
			if (found==true)
			{
				// With the flag true (the noRepeatGrid pass of buildEventGrid), the cell receives
				// the repeatGrid entry of that hour whose id matches, not the first hour's text.
				// If several entries match, the last one wins.
				if (recurEvent==true)
				{
					matchedEntry="";
					cellData="";
					if (startHour24<=23)
					{
						cellData=CalendarLoader.repeatGrid[calendar.get(Calendar.DATE)][startHour24];
						if (cellData!=null)
						{
							cellVector = AppState.split("\u001f",cellData);	
							for (int i=0; i<cellVector.size(); i++)
							{
					    		cellItem = cellVector.elementAt(i).toString();
					    		cellFields=cellItem.split("\u001d"); //split event fields
					    		if (cellFields[0].equals(serverId))
					    			matchedEntry=cellItem;
					    	}
						}
					}
					cellData = "";
					timeText = matchedEntry;
					// isEventInSlot compares whole strings, so the check uses cellText even when
					// timeText is written.
					if (isEventInSlot(startHour24, cellText)==false)
						eventGrid[startHour24][column]=timeText;
				}
				else
				if (isEventInSlot(startHour24, cellText)==false)
					eventGrid[startHour24][column]=cellText;
			}
			startHour24++;
		}
		
		timeText="";
	}

	/**
	 * Only the "View" choice with a non-empty id opens the detail screen, under request 3; a
	 * RESULT_OK from it makes onActivityResult reload the week.
	 */
	void onChoiceSelected(CharSequence choice, String serverId)
	{
		if (choice.equals("View") && serverId!=null && !serverId.equals(""))
		{
			Intent newActivityIntent = new Intent(appContext, CalendarDayEventView.class);
	    	newActivityIntent.putExtra("SELECTED_SERVERID", serverId);
	    	newActivityIntent.putExtra("SELECTED_DATE", selectedDate);
	    	newActivityIntent.putExtra("UNIV", true);
	    	newActivityIntent.putExtra("EMAIL", HashUtil.defaultKey);
	    	startActivityForResult(newActivityIntent, 3);
		}
	}

	/**
	 * Reads the row with this server id from the main calendar table of the account, named by a
	 * prefix plus HashUtil.hashOf(emailAddress), into a new selectedEvent. Text columns such as
	 * names, attendees, location and notes go through AppState.decode. ALL_DAY and MEETING_STATUS
	 * become strings such as "0", which the callers compare. When no row matches, selectedEvent
	 * keeps its old value; onKeyUp clears it first to detect this. The database and the AppState
	 * session are closed on every path.
	 */
	void loadSelectedEvent(String serverid, String emailAddress) 
	{
		CalendarDatabase mDBA = new CalendarDatabase(appContext);
		
		try 
		{
			AppState.openSession();
			Cursor eventCursor = mDBA.queryByColumn(
					"DB_EAS_CALENDAR_MAIN"+ HashUtil.hashOf(emailAddress), 
					"SERVERID", 
					serverid);
			
			if (eventCursor != null) 
			{
				if (eventCursor.moveToFirst()) 
				{
					selectedEvent=new CalendarEvent();
					selectedEvent.setTitle(eventCursor.getString(eventCursor
							.getColumnIndexOrThrow("TITLE")));
					
					selectedEvent.setServerId(eventCursor.getString(eventCursor
							.getColumnIndexOrThrow("SERVERID")));
					
					selectedEvent.setTimezone(eventCursor.getString(eventCursor
							.getColumnIndexOrThrow("TIMEZONE")));
					
					selectedEvent.setStartTime(eventCursor.getString(eventCursor
							.getColumnIndexOrThrow("STARTTIME")));
					
					selectedEvent.setUserId(eventCursor.getString(eventCursor
							.getColumnIndexOrThrow("USERID")));
					
					selectedEvent.setOrganizerName(AppState.decode(eventCursor.getString(eventCursor
							.getColumnIndexOrThrow("ORGANIZER_NAME"))));
					
					selectedEvent.setOrganizerEmail(AppState.decode(eventCursor.getString(eventCursor
							.getColumnIndexOrThrow("ORGANIZER_EMAIL"))));
					
					selectedEvent.setEndTime(eventCursor.getString(eventCursor
							.getColumnIndexOrThrow("ENDTIME")));
					
					selectedEvent.setRecurType(eventCursor.getString(eventCursor
							.getColumnIndexOrThrow("RECUR_TYPE")));
		
					selectedEvent.setRecurInterval(eventCursor.getString(eventCursor
							.getColumnIndexOrThrow("RECUR_INTERVAL")));
					
					selectedEvent.setRecurOccurrence(eventCursor.getString(eventCursor
							.getColumnIndexOrThrow("RECUR_OCCURRENCE")));
					
					selectedEvent.setRecurDayOfWeek(eventCursor.getString(eventCursor
							.getColumnIndexOrThrow("RECUR_DAY_OF_WEEK")));
					
					selectedEvent.setRecurDayInMonth(eventCursor.getString(eventCursor
							.getColumnIndexOrThrow("RECUR_DAY_IN_MONTH")));
					
					selectedEvent.setRecurInstance(eventCursor.getString(eventCursor
							.getColumnIndexOrThrow("RECUR_INSTANCE")));
					
					selectedEvent.setRecurMonth(eventCursor.getString(eventCursor
							.getColumnIndexOrThrow("RECUR_MONTH")));
		
					selectedEvent.setRecurUntil(eventCursor.getString(eventCursor
							.getColumnIndexOrThrow("RECUR_UNTIL")));
		
					selectedEvent.setAllDay(Integer.toString(eventCursor.getInt(eventCursor
							.getColumnIndexOrThrow("ALL_DAY"))));
					selectedEvent.setReminder(eventCursor.getString(eventCursor
							.getColumnIndexOrThrow("REMINDER")));
					
					selectedEvent.setMeetingStatus(Integer.toString(eventCursor.getInt(eventCursor
							.getColumnIndexOrThrow("MEETING_STATUS"))));
					
					selectedEvent.setAttendees(AppState.decode(eventCursor.getString(eventCursor
							.getColumnIndexOrThrow("ATTENDEES"))));
					
					selectedEvent.setLocation(AppState.decode(eventCursor.getString(eventCursor
							.getColumnIndexOrThrow("LOCATION"))));
					
					selectedEvent.setTimestamp(eventCursor.getString(eventCursor
							.getColumnIndexOrThrow("TIMESTAMP")));
					
					selectedEvent.setNotes(AppState.decode(eventCursor.getString(eventCursor
							.getColumnIndexOrThrow("NOTES"))));
					
					selectedEvent.setSensitivity(eventCursor.getString(eventCursor
							.getColumnIndexOrThrow("SENSITIVITY")));
					
					selectedEvent.setBusyStatus(eventCursor.getString(eventCursor
							.getColumnIndexOrThrow("BUSY_STATUS")));
					
					selectedEvent.setEventStatus(eventCursor.getString(eventCursor
							.getColumnIndexOrThrow("EVENT_STATUS")));
					
					selectedEvent.setEditable(eventCursor.getString(eventCursor
							.getColumnIndexOrThrow("EDITABLE")));
					
					selectedEvent.setEventTone(eventCursor.getString(eventCursor
							.getColumnIndexOrThrow("EVENT_TONE")));
					
					selectedEvent.setEventVib(eventCursor.getString(eventCursor
							.getColumnIndexOrThrow("EVENT_VIB")));
					
						
					String bb="AAA: " + selectedEvent.getStartTime();
					// The stored start and end are replaced by the converted (local) times, as
					// CalendarLoader converts them.
					selectedEvent.setStartTime(ConfigManager.getInstance(appContext).convertTime(selectedEvent.getStartMillis(), false, selectedEvent.getStartTime()));
					selectedEvent.setEndTime(ConfigManager.getInstance(appContext).convertTime(selectedEvent.getEndMillis(), false, selectedEvent.getEndTime()));
					}
				eventCursor.close();
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		finally 
		{
			mDBA.close();
			AppState.closeSession();
		}
	}

	/**
	 * Shows a list dialog of the given choices; the listener gets the same array and server id.
	 */
	private void showChoiceDialog(CharSequence[] selections, String serverId) 
	{
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		
		dialogBuilder.setItems(selections, new UniversalDayViewChoiceListener(this, selections, serverId));
		AlertDialog dialog = dialogBuilder.create();
		dialog.show();
		return;
	}
	
	/**
	 * Compares each of the first maxEventsPerHour cells of the hour row by equals against the
	 * given string. Callers pass a whole event string, so only identical text matches. It writes
	 * the shared found field.
	 */
	private boolean isEventInSlot(int slotHour24, String serverId)
	{
		found=false;
		
		for (int k=0; k<maxEventsPerHour; k++)
		{
			if (eventGrid[slotHour24][k]!=null)
				if (eventGrid[slotHour24][k].equals(serverId))
					found=true;
		}
		
		return(found);
	}
	
    /**
     * Looks for the id in this day's repeatGrid entry for currentHour+1. At hour 23 there is no
     * next hour and the result is false; cellData is always left as a string.
     */
    final boolean hasEventInNextHour(String serverId)
    {
    	boolean found=false;
    	
    	cellData="";

		if ((currentHour+1)>23)
			cellData="";
		else
		{
			cellData=CalendarLoader.repeatGrid[calendar.get(Calendar.DATE)][currentHour+1];
			if (cellData!=null)
				found=containsEventId(cellData, serverId);
			else
				cellData="";
		}
		
		return(found);
    }
	
	private boolean containsEventId(String cellText, String serverId) 
	{
		found=false;
		
    	cellVector = AppState.split("\u001f",cellText);	
    	for (int i=0; i<cellVector.size(); i++)
    	{
    		cellItem = cellVector.elementAt(i).toString();
    		cellFields=cellItem.split("\u001d"); //split event fields
    		if (cellFields[0].equals(serverId))
    			found=true;
    	}
    	
		cellItem="";
		
		return(found);
	}
	
	/**
	 * Moves calendar to selectedDate while keeping its hour and minute, rebuilds the header and
	 * week key, reloads the week for all accounts and requests a redraw. postInvalidate is used so
	 * this can run on a worker thread.
	 */
	void reloadWeek()
	{
		year = Integer.parseInt(selectedDate.substring(0, 4));
		month = Integer.parseInt(selectedDate.substring(4, 6));
		month--;
		dayOfMonth = Integer.parseInt(selectedDate.substring(6, 8));
		calendar.set(year, month, dayOfMonth);
		
		dateHeader = CalendarLabels.dayNames[calendar.get(Calendar.DAY_OF_WEEK) - 1];
		dateHeader = dateHeader + "  " + monthNames[calendar.get(Calendar.MONTH)];
		dateHeader = dateHeader + " " + calendar.get(Calendar.DAY_OF_MONTH);
		dateHeader = dateHeader + "  " + calendar.get(Calendar.YEAR);
		
		computeWeekStart();
		
		HashMap accountMap = (HashMap) getSharedPreferences("ACCOUNTS", MODE_PRIVATE).getAll();
		loadEvents(accountMap);
		
		needsReload=true;
		calendarView.postInvalidate();
	}
	
	/**
	 * Sets the visible range from the orientation and parses selectedDate into a fresh calendar at
	 * 08:00. The week is loaded only when no events are loaded, the screen came from the month
	 * view, or AppState.reloadRequired is set; that flag is cleared before loading so a failure
	 * does not repeat it. Exceptions are ignored here.
	 */
	final synchronized void initDayView()
	{
		firstHour=8;
		gridHeight=30;
		if (getScreenOrientation()==Configuration.ORIENTATION_PORTRAIT)
			lastHour=firstHour + 10;
		else
			lastHour=firstHour + 8;
		
		year = Integer.parseInt(selectedDate.substring(0, 4));
		month = Integer.parseInt(selectedDate.substring(4, 6));
		month--;
		dayOfMonth = Integer.parseInt(selectedDate.substring(6, 8));
		
		calendar = Calendar.getInstance();
		calendar.set(year, month, dayOfMonth, 8, 0);
		
		dateHeader = CalendarLabels.dayNames[calendar.get(Calendar.DAY_OF_WEEK) - 1];
		dateHeader = dateHeader + "  " + monthNames[calendar.get(Calendar.MONTH)];
		dateHeader = dateHeader + " " + calendar.get(Calendar.DAY_OF_MONTH);
		dateHeader = dateHeader + "  " + calendar.get(Calendar.YEAR);
		
		HashMap accountMap = (HashMap) getSharedPreferences("ACCOUNTS", MODE_PRIVATE).getAll();
		
		try
		{
			computeWeekStart();
			
			if (CalendarLoader.events==null || fromMonthScreen || AppState.reloadRequired)
			{
				AppState.reloadRequired=false;
				loadEvents(accountMap);
			}
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * True only when the COLLECTION column of the first settings row for the current account
	 * contains "CALENDAR". A null column, an empty table or any exception gives false.
	 */
	static boolean isCalendarSyncEnabled() 
	{
		AccountDatabase mDBA = new AccountDatabase(appContext);
		Cursor collectionCursor = null;
 		try 
		{
 			collectionCursor = mDBA.selectAll(
					"DB_EAS_SETTINGS"+ HashUtil.currentKeyHash());
			collectionCursor.moveToFirst();
		
			String collection=collectionCursor.getString(collectionCursor
					.getColumnIndexOrThrow(
					"COLLECTION"));
			
			collectionCursor.close();
			
			if (collection==null)
				return(false);
			if (collection.indexOf("CALENDAR")==-1)
				return(false);
		}
	    catch (Exception e) 
		{
			e.printStackTrace();
			return(false);
	  	}
		finally
		{
			if (collectionCursor!=null && !collectionCursor.isClosed())
				collectionCursor.close();
			mDBA.close();
		} 
		 
		return(true);
	}
	
    /**
     * Opens the progress screen as request 9 before starting the load thread, so the user sees
     * progress for the whole reload.
     */
    synchronized void launchDataFetch()
    {
	   	Intent newActivityIntent = new Intent(appContext, ProgressView.class);
	   	newActivityIntent.putExtra("PROGRESSBAR_LABEL", getString(R.string.fetching_calendar_dayview_data));
	   	newActivityIntent.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
	   	startActivityForResult(newActivityIntent, 9);			
	   	
	   	Thread dataFetchThread = fetchThread();
    	  
	   	dataFetchThread.start();
    }
    
	/**
	 * Needs a non-empty selectedServerId. It sends the same extras as onChoiceSelected and
	 * onSingleTapUp, under request 3.
	 */
	private void openEventDetails()
	{
		if (selectedServerId!=null)
		{
			if (selectedServerId.equals("")==false)
			{
				Intent newActivityIntent = new Intent(appContext, CalendarDayEventView.class);
		    	newActivityIntent.putExtra("SELECTED_SERVERID", selectedServerId);
		    	newActivityIntent.putExtra("SELECTED_DATE", selectedDate);
		    	newActivityIntent.putExtra("UNIV", true);
		    	newActivityIntent.putExtra("EMAIL", HashUtil.defaultKey);
		    	startActivityForResult(newActivityIntent, 3);
			}
		}
	}
	
	/**
	 * Needs a loaded selectedEvent; if it is null, the exception is printed and nothing is
	 * deleted. The order is: queue a "Delete" record, remove the main row, then remove exception
	 * rows of recurring events and clear the shared recurrence ids. Next it cancels the reminder
	 * and clears notification 0 once no FIRED reminder rows remain. Deleting an all-day event
	 * moves the selection to hour 0 and sets reloadingFlag. Sync is unpaused at the end.
	 */
	void deleteSelectedEvent(String emailAddress)
	{
		CalendarDatabase mDBA = new CalendarDatabase(appContext);
		
		try
		{
			AppState.openSession();
			mDBA.insertTempEvent(selectedEvent, "Delete", true, emailAddress);
			mDBA.deleteMainEvent(selectedEvent.getServerId(), emailAddress);
			
			if (!selectedEvent.getRecurType().equals(""))
			{
				mDBA.deleteExceptionEvent(selectedEvent.getServerId(), emailAddress);
				AppState.recurServerId="";
				AppState.recurDate="";
			}
			
			if (!selectedEvent.getReminder().equals(""))
			{
				CalendarReminderManager.getInstance(appContext).cancelReminder(selectedEvent.getServerId(), emailAddress);
				Cursor reminderCursor = mDBA.queryReminderMinutes("REM_STATUS", "FIRED", emailAddress);
				//no fired reminders left, so clear the notification
				if (reminderCursor.getCount()==0)
					((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);
				reminderCursor.close();
			}
			
			if (!selectedEvent.getAllDay().equals("0"))
			{
				reloadingFlag=true;
				selectedHour=0;
				selectedHourSlot=0;
			}
			
			EASSync.paused=false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			mDBA.close();
		}
	}
	
    private void updateSelectedEvent()
    {
		selectedServerId="";
		eventIndex=0;
		
		while (eventIndex<maxEventsPerHour)
		{
			currentSlot=eventGrid[calendar.get(Calendar.HOUR_OF_DAY)][eventIndex];
			if (currentSlot!=null)
			{
				eventParts=currentSlot.split("\u001d");
				selectedServerId=eventParts[0];
				break;
			}
			eventIndex++;
		}
		
		eventParts=null;
		currentSlot=null;
		
		calendarView.postInvalidate();
    }
    
    /**
     * Rebuilds the header and clears the selection. Only when the new date equals
     * CalendarLoader.rangeStart or rangeEnd exactly is the week reloaded behind progress screen 9;
     * otherwise the canvas is just invalidated.
     */
    private void refreshHeader()
    {
        updateHeader(this);
        
        selectedServerId="";
      	
        //the loaded range ends here, so data has to be fetched again
        if (selectedDate.equals(CalendarLoader.rangeStart) || 
        	selectedDate.equals(CalendarLoader.rangeEnd))
        {
        	Intent newActivityIntent = new Intent(appContext, ProgressView.class);
           	newActivityIntent.putExtra("PROGRESSBAR_LABEL", getString(R.string.fetching_calendar_dayview_data));
           	newActivityIntent.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
           	startActivityForResult(newActivityIntent, 9);
           	
           	Thread reloadThread = reloadThread();
    		reloadThread.start();
        }
        else
        	calendarView.invalidate();
    }
    
    /**
     * Sets the header text ("Weekday  Month D  YYYY") from the view's calendar.
     */
    static void updateHeader(UniversalDayView view)
    {
        view.dateHeader = CalendarLabels.dayNames[view.calendar.get(Calendar.DAY_OF_WEEK) - 1];
        view.dateHeader = view.dateHeader + "  ";
        view.dateHeader = view.dateHeader + view.monthNames[view.calendar.get(Calendar.MONTH)];
        view.dateHeader = view.dateHeader + " " + view.calendar.get(Calendar.DAY_OF_MONTH);
        view.dateHeader = view.dateHeader + "  " + view.calendar.get(Calendar.YEAR);
    }
    
    /**
     * Loads the week around weekStartKey from the accounts of the ACCOUNTS preferences and builds
     * the grids. CalendarDayView loads its own account instead.
     */
    void loadEvents(HashMap accountMap)
    {
        CalendarLoader.loadWeek(appContext, weekStartKey, new Vector(accountMap.values()));
        CalendarLoader.buildWeekGrid();
    }
    
    /** The thread that loads the day when the screen opens, then adds the canvas. */
    Thread initThread()
    {
        return new UniversalDayViewInitThread(this);
    }
    
    /** The thread that reloads the week behind progress screen 9 (launchDataFetch). */
    Thread fetchThread()
    {
        return new UniversalDayViewLoadThread(this);
    }
    
    /** The thread that reloads the week when the day reaches the edge of the loaded range. */
    Thread reloadThread()
    {
        return new UniversalDayViewReloadThread(this);
    }
    
    /** OK button of the delete, cancel or decline question of the DEL key. */
    DialogInterface.OnClickListener deleteListener()
    {
        return new UniversalDayViewActionListener(this);
    }
    
    /** Debug trace hook; it records nothing. */
    static void doLog()
    {
    }
    
    /** Debug trace hook of the canvas; it records nothing. */
    void logDebug()
    {
    }
    
    /**
     * selectedDate and calendar move together because the grid lookups read the calendar's DATE
     * while the range check in refreshHeader reads selectedDate.
     */
    private void showNextDay()
    {
    	selectedDate=CalendarLoader.shiftDate(selectedDate, 1);
    	
		calendar.add(Calendar.DATE, 1);
		needsReload=true;
		hourBounds = new String[24][2];
		hourCellData = new String[24];
		refreshHeader();
    }

    /**
     * Mirror of showNextDay: both date forms move back one day, and the hour arrays are reset so
     * old rectangles are not hit-tested.
     */
    private void showPreviousDay()
    {
    	selectedDate=CalendarLoader.shiftDate(selectedDate, -1);
    	
		calendar.add(Calendar.DATE, -1);
		needsReload=true;
		hourBounds = new String[24][2];
		hourCellData = new String[24];
		refreshHeader();
    }

	/**
	 * Rebuilds eventGrid for the current day in two passes over dayEventCount hours starting at
	 * firstHour, wrapping 23 to 0. The first pass sets maxEventsPerHour to the largest repeat plus
	 * noRepeat entry count of any hour. The second places each repeatGrid entry at its own index
	 * and each noRepeatGrid entry in the first free column, and fillEventCells extends each placed
	 * entry down the same column. Any exception is printed and leaves the grid partly filled.
	 */
	final void buildEventGrid()
	{
		try
		{
			int startHour24=firstHour;
			dayDetailData="";
			dayCompactData="";
			maxEventsPerHour=0;
			currentSlot="";
			
			boolean skipFirst=false;
			//find the largest number of events in one hour
			for (int hourIdx=0; hourIdx<dayEventCount; hourIdx++)
			{
				dayCount=0;
				compactCount=0;
				dayCompactData = CalendarLoader.noRepeatGrid[calendar.get(Calendar.DATE)][startHour24];
				dayDetailData = CalendarLoader.repeatGrid[calendar.get(Calendar.DATE)][startHour24];
				if (dayDetailData!=null)
				{
					dayVector = AppState.split("\u001f",dayDetailData);	
					dayCount=dayVector.size();
				}
				if (dayCompactData!=null)
				{
					compactVector = AppState.split("\u001f",dayCompactData);	
					compactCount=compactVector.size();
					// All four conditions must hold for the midnight placeholder: the range starts
					// at 0, this is hour 0, all-day ids exist, and the first noRepeat entry is
					// literally "null".
					if (startHour24==0 && firstHour==0 && allDayIds.trim().length()>0 && 
						compactCount>0 && compactVector.elementAt(0).toString().equals("null"))
					{
						compactCount--;
						skipFirst=true;
					}
				}
		    	// For example, two repeat entries and one noRepeat entry at 09:00 with one entry
		    	// at 10:00 give a width of 3.
		    	if ((dayCount+compactCount) > maxEventsPerHour)
		    		maxEventsPerHour=(dayCount+compactCount);
		    	startHour24++;
		    	if (startHour24>23)
		    		startHour24=0;
		    }
	    		
		    //with all-day events, the first entry at midnight is an empty placeholder
		    // skipFirst is set by the loop above when midnight holds the placeholder, and the
		    // width already excludes it.
		    
		    startHour24=firstHour;
	    	// A new array each time drops the old placement. With a width of 0 every row is empty,
	    	// and the loops over columns do nothing.
	    	eventGrid = new String[24][maxEventsPerHour];
	    	
			for (int k=0; k<dayEventCount; k++)
			{
				dayCount=0;
				compactCount=0;
				dayCompactData = CalendarLoader.noRepeatGrid[calendar.get(Calendar.DATE)][startHour24];
				dayDetailData = CalendarLoader.repeatGrid[calendar.get(Calendar.DATE)][startHour24];
				if (dayDetailData!=null)
				{
					dayVector = AppState.split("\u001f",dayDetailData);	
					dayCount=dayVector.size();
				}
				if (dayCompactData!=null)
				{
					compactVector = AppState.split("\u001f",dayCompactData);	
					
				    if (skipFirst && startHour24==0)
				    	compactCount=compactVector.size()-1;
				    else
						compactCount=compactVector.size();
				} 

				for (int i=0; i<dayCount; i++)
		    	{
		    		currentSlot = dayVector.elementAt(i).toString();
		    		eventParts=currentSlot.split("\u001d");
		    		
					// A repeat entry keeps its own index as its column, but only if that cell is
					// free and an earlier hour has not already carried the same string into this
					// row.
					if (eventGrid[startHour24][i]==null && isEventInSlot(startHour24, currentSlot)==false)
					{
		    			eventGrid[startHour24][i]=currentSlot;
			    		fillEventCells(startHour24+1, i, currentSlot, eventParts[0], k, false);
					}
				}
		    	
				currentSlot="";
				
				for (int j=0; j<compactCount; j++)
		    	{
					if (skipFirst && startHour24==0)
						currentSlot = compactVector.elementAt(j+1).toString();
					else
		    			currentSlot = compactVector.elementAt(j).toString();
		    		eventParts=currentSlot.split("\u001d");
	    			// If every column has already been taken by entries carried down from earlier
	    			// hours, the entry is not placed.
	    			for (int l=0; l<maxEventsPerHour; l++)
	    			{
						if (eventGrid[startHour24][l]==null)
						{
			    			eventGrid[startHour24][l]=currentSlot;
				    		fillEventCells(startHour24+1, l, currentSlot, eventParts[0], k, true);
				    		break;
						}
	    			}
				}
		    	
		    	startHour24++;
		    	if (startHour24>23)
		    		startHour24=0;
			}
			
			dayDetailData="";
			dayCompactData="";
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
    /**
     * Derives the week key as the Wednesday of the Sunday-based week containing selectedDate. It
     * moves back DAY_OF_WEEK-1 days and then forward three. For a Saturday (DAY_OF_WEEK 7) it goes
     * back 6 days to Sunday, then on to Wednesday. The year, month and dayOfMonth fields are
     * overwritten, and dayOfMonth ends up holding the weekday minus one.
     */
    final synchronized void computeWeekStart()
    {
		weekCalendar = Calendar.getInstance();
		
		year = Integer.parseInt(selectedDate.substring(0, 4));
		month = Integer.parseInt(selectedDate.substring(4, 6));
		month--;
		dayOfMonth = Integer.parseInt(selectedDate.substring(6, 8));
		
		weekCalendar.set(year, month, dayOfMonth);
		weekStartMillis = weekCalendar.getTimeInMillis();
	    dayOfMonth = weekCalendar.get(Calendar.DAY_OF_WEEK);
		dayOfMonth--;
		weekStartMillis = weekStartMillis - (dayOfMonth * 86400000);
		weekStartMillis= weekStartMillis + (3 * 86400000);
		
		weekCalendar.setTimeInMillis(weekStartMillis);
		dateFormatter = new SimpleDateFormat("yyyyMMdd");
		weekStartKey = dateFormatter.format(weekCalendar.getTime());	
		
		dateFormatter=null;
		weekCalendar=null;
	}

	/**
	 * Any returning screen unpauses sync, and a device wipe unregisters the screen receiver and
	 * closes this view. Requests 1, 3, 11, 12 and 501 reload the week only on RESULT_OK. Request 7
	 * reloads regardless of the result unless a wipe or a sync is in progress. Request 4 falls
	 * through to the generic RESULT_OK check at the end. A non-OK result from week view (11)
	 * closes progress screen 9 and this view, and from month view (12) closes this view.
	 * Exceptions are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		try
		{
			EASSync.paused=false;
			
			if (PolicyManager.deviceWiped==true)
			{
				try {unregisterReceiver(screenStateReceiver);} catch (Exception e) {};
				UniversalDayView.this.finish();
			}
			else
			{
				switch (requestCode)
				{
				case 1: //new event
			    	if (PolicyManager.deviceWiped==true)
			    	{
						UniversalDayView.this.finish();
						return;
					}
			    	
					if (resultCode == RESULT_OK)
						launchDataFetch();
					return;
				
				case 3: //view event details
					if (PolicyManager.deviceWiped!=true)
					{
						if (resultCode == RESULT_OK)
							launchDataFetch();
						return;
					}
					UniversalDayView.this.finish();
					return;
					
				case 4: //search event
					break;
		
				case 7: //delete event
					if (PolicyManager.deviceWiped==false && EASSync.syncInProgress==false)
						launchDataFetch();
					return;
					
				case 11: //weekview
					if (resultCode == RESULT_OK)
					{
						launchDataFetch();
						return;
					}
					
					finishActivity(9);
					
					if (data!=null && data.getBundleExtra("FROM_SCREEN")!=null)
						data.getBundleExtra("FROM_SCREEN").equals("MONTH");
						
					UniversalDayView.this.finish();
					return;
				
				case 12: //month view
					if (resultCode == RESULT_OK)
					{
						launchDataFetch();
						return;
					}
					UniversalDayView.this.finish();
					return;
					
				// The PIN screen (request 25) only matters here when it ended in a wipe.
				case 25: //pause pin entry
					if (PolicyManager.deviceWiped==true)
					{
						try {unregisterReceiver(screenStateReceiver);} catch (Exception e) {};
						UniversalDayView.this.finish();
					}
					return;
					
				case 501: // universal search
					if (resultCode == RESULT_OK)
						launchDataFetch();
					return;
					
				default:
					return;
				}
				
				if (resultCode == RESULT_OK)
					launchDataFetch();
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Only marks the layout for rebuilding and redraws; firstHour and lastHour keep the range set
	 * by initDayView for the old orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		needsReload=true;

		calendarView.invalidate();
		
		String aa="newConfig: " + newConfig.orientation;
		
		super.onConfigurationChanged(newConfig);
	}	
	
	/**
	 * requestWindowFeature must run before setContentView, as Android requires. Progress screen 9
	 * opens before the account row and extras are read, and the init thread starts last so
	 * selectedDate and the bubble exist when it runs. The bubble popup and the date are only set
	 * up when the intent carries extras.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		EASSync.paused=false;
		
		appContext = this;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.calendar_dayview);
		this.application = getApplication();
		
		this.mGestureDetector = new GestureDetector(this);

		Bundle extras = getIntent().getExtras();
		SharedPreferences accountListData = getSharedPreferences("ACCOUNTS", MODE_PRIVATE);
		HashMap<String, String> accountMap = (HashMap<String, String>) accountListData.getAll();
		accountMap.size();
		ArrayList<String> accounts = new ArrayList<String>(accountMap.values());

		accountAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, accounts);

		Intent newActivityIntent = new Intent(UniversalDayView.appContext, ProgressView.class);
		newActivityIntent.putExtra("PROGRESSBAR_LABEL", getString(R.string.fetching_calendar_dayview_data));
		newActivityIntent.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
		startActivityForResult(newActivityIntent, 9);
		
		this.calendarLayout = (LinearLayout) findViewById(R.id.calView);
		
 		AccountDatabase mDBA = new AccountDatabase(this);
 		try 
		{
 			this.account = null;
 			this.account = new Account();
 			
	    	// Copies the first row of the current account's table into account; any failure is
	    	// printed and leaves a partly filled Account.
	    	Cursor accountCursor = mDBA.selectAll(
					"DB_EAS_ACCOUNT"+ HashUtil.currentKeyHash());
			accountCursor.moveToFirst();
		
			this.account.setServerName(accountCursor.getString(accountCursor
					.getColumnIndexOrThrow(
					"SERVER_NAME")));
			this.account.setSsl(accountCursor.getInt(accountCursor
					.getColumnIndexOrThrow(
					"SSL")));
			this.account.setUsername(accountCursor.getString(accountCursor
					.getColumnIndexOrThrow(
					"USERNAME")));
			this.account.setPassword(accountCursor.getString(accountCursor
					.getColumnIndexOrThrow(
					"PASSWORD")));
			this.account.setDomain(accountCursor.getString(accountCursor
					.getColumnIndexOrThrow(
					"DOMAIN")));
			this.account.setServerType(accountCursor.getString(accountCursor
					.getColumnIndexOrThrow(
					"SERVER_TYPE")));
			this.account.setEmail(accountCursor.getString(accountCursor
					.getColumnIndexOrThrow(
					"EMAIL")));
			this.account.setPolicy(accountCursor.getString(accountCursor
					.getColumnIndexOrThrow(
					"POLICY")));
			this.account.setIgnoreSsl(accountCursor.getInt(accountCursor
					.getColumnIndexOrThrow(
					"IGNORE_SSL")));
			
			this.account.setPin(accountCursor.getString(accountCursor
					.getColumnIndexOrThrow(
					"PIN")));
			
			this.account.setConfirmPin(accountCursor.getString(accountCursor
					.getColumnIndexOrThrow(
					"CONFIRM_PIN")));
			
			this.account.setAccountType(accountCursor.getShort((accountCursor
					.getColumnIndexOrThrow(
					"ACCOUNT_TYPE"))));
			
			accountCursor.close();
 		}
	    catch (Exception e) 
		{
			e.printStackTrace();
	  	}
		finally
		{
			mDBA.close();
		} 
		
		try 
		{
			AppState.openSession();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		if (extras != null)
		{
			if (extras.getInt("DAY_VIEW_HOUR")>0)
				selectedHourSlot=extras.getInt("DAY_VIEW_HOUR");
			else
				selectedHourSlot=-1;
			// A date saved by onDestroy into this same intent takes priority over the date
			// supplied by the caller.
			if (extras.getString("DATE_BEFORE_DESTROY")!=null)
				selectedDate=extras.getString("DATE_BEFORE_DESTROY");
			else
				selectedDate=extras.getString("DAY_VIEW_DATE");
			if (extras.getString("FROM_SCREEN")!=null && extras.getString("FROM_SCREEN").equals("MONTH"))
				this.fromMonthScreen = true;
			else
				this.fromMonthScreen = false;
			
			LayoutInflater inflater  = (LayoutInflater)getApplicationContext().getSystemService(
          			Context.LAYOUT_INFLATER_SERVICE);
            
            this.bubbleView = inflater.inflate(R.layout.bubble_event, null);
            this.bubbleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            		ViewGroup.LayoutParams.MATCH_PARENT));

			int width = this.getResources().getDisplayMetrics().widthPixels;
			
            // The bubble is the screen width minus 50 px, but never narrower than 320: a 480 px
            // screen gives 430, and a 240 px screen gives 320.
            int bubbleWidth=((width > 320)?(width - 50):320);
            
            final int DEFAULT_WIDTH = bubbleWidth;

            this.bubblePopup  = new PopupWindow(this.bubbleView, DEFAULT_WIDTH, 120, false);
            this.bubblePopup.setContentView(this.bubbleView);
            this.bubblePopup.setOutsideTouchable(false);
             
            this.bubblePopup.setTouchInterceptor(new TouchInterceptor(this));

			// The bubble's background is taken from the windowBackground of the platform dialog
			// theme.
			Resources.Theme theme = getResources().newTheme();
			theme.applyStyle(android.R.style.Theme_Dialog, true);
			TypedArray ta = theme.obtainStyledAttributes(new int[] 
				{android.R.attr.windowBackground });
			Drawable drawable = ta.getDrawable(0);
			this.bubblePopup.setBackgroundDrawable(drawable);
			ta.recycle();
		}
		
		initThread().start();
	}

	/**
	 * Dialog 8 is the date picker, opened on selectedDate with the year capped at 2100;
	 * dateSetListener handles the chosen date.
	 */
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;
	
		switch (id) 
		{
		case 8:
			pickerYear = Integer.parseInt(selectedDate.substring(0, 4));
			pickerMonth = Integer.parseInt(selectedDate.substring(4, 6));
			pickerMonth--;
			pickerDay = Integer.parseInt(selectedDate.substring(6, 8));
			if (pickerYear>2100) //limit year to 2100
				pickerYear=2100;
			dialog = new DatePickerDialog(UniversalDayView.appContext, dateSetListener, pickerYear, pickerMonth,
					pickerDay);
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		return true;
	}
	
	/**
	 * onPause set reloading from isFinishing(), so AppState.sessionActive is cleared only when the
	 * activity was destroyed without finishing. The current date is stored back into the launch
	 * intent for the next onCreate.
	 */
	@Override
	protected void onDestroy() 
	{
		if (!reloading)
			AppState.sessionActive=false;
		
		SyncHelper.exitRequested=true;
		
		super.onDestroy();
		
		try {unregisterReceiver(screenStateReceiver);} catch (Exception e) {};
		
		getIntent().putExtra("DATE_BEFORE_DESTROY", this.selectedDate);
		
		try 
		{
			AppState.closeSession();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returning true reports the touch as consumed, which onTouchEvent passes on.
	 */
	@Override
	public boolean onDown(MotionEvent e) 
	{
		return true;
	}
	
	/**
	 * A swipe counts when the finger moves more than 120 px and the speed exceeds 200 px/s on that
	 * axis. Horizontal swipes are checked first: leftward goes to the next day, rightward to the
	 * previous one. Vertical swipes shift the visible range by three hours, clamped to 0-24,
	 * keeping its length and moving the selected hour to the new edge. For example, 8-18 swiped up
	 * becomes 11-21, then 14-24, and further swipes do nothing.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
	{
		if (e1.getX()-e2.getX()>120 && Math.abs(velocityX)>200)
		{
			showNextDay();
		}
		else
		if (e2.getX()-e1.getX()>120 && Math.abs(velocityX)>200)
		{
			showPreviousDay();
		}
		else
		if (e1.getY()-e2.getY()>120 && Math.abs(velocityY)>200)
		{
			scrollDelta=lastHour-firstHour;
			
			if (lastHour<=21)
			{
				lastHour+=3;
				firstHour=lastHour - scrollDelta;
				calendar.set(Calendar.HOUR_OF_DAY, lastHour-1);
				
				needsReload=true;
				hourBounds = new String[24][2];
				hourCellData = new String[24];
				buildEventGrid();
				updateSelectedEvent();
				calendarView.invalidate();
			}
			else
			if (lastHour>21 && lastHour<24)
			{
				int delta=(24 - lastHour);
				lastHour+=delta;
				firstHour=lastHour - scrollDelta;
				calendar.set(Calendar.HOUR_OF_DAY, lastHour-1);
				
				needsReload=true;
				hourBounds = new String[24][2];
				hourCellData = new String[24];
				buildEventGrid();
				updateSelectedEvent();
				calendarView.invalidate();
			}
		}
		else
		if (e2.getY()-e1.getY()>120 && Math.abs(velocityY)>200)
		{
			scrollDelta=lastHour-firstHour;
		
			if (firstHour>=3)
			{
				firstHour-=3;
				lastHour=firstHour + scrollDelta;
				calendar.set(Calendar.HOUR_OF_DAY, firstHour);
				
				needsReload=true;
				hourBounds = new String[24][2];
				hourCellData = new String[24];
				buildEventGrid();
				updateSelectedEvent();
				calendarView.invalidate();
			}
			else
			if (firstHour>0 && firstHour<3)
			{
				int delta=firstHour;
				firstHour-=delta;
				lastHour=firstHour + scrollDelta;
				calendar.set(Calendar.HOUR_OF_DAY, firstHour);
				
				needsReload=true;
				hourBounds = new String[24][2];
				hourCellData = new String[24];
				buildEventGrid();
				updateSelectedEvent();
				calendarView.invalidate();
			}
		}
		
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Any key press clears the exit flag until BACK or onDestroy sets it again.
		SyncHelper.exitRequested=false;
		
		// Any key press first hides the event bubble.
		if (bubblePopup.isShowing()==true)
			bubblePopup.dismiss();
		
		switch (keyCode) 
		{
		case KeyEvent.KEYCODE_BACK:
			{
				SyncHelper.exitRequested=true;
				try
				{
					if (fromMonthScreen)
						AppState.reloadRequired=true;
					unregisterReceiver(screenStateReceiver);
				}
				catch (Exception e) {}
				
				finishActivity(9);
				
				// Nothing more happens when today lies strictly inside the loaded range; otherwise
				// message 5 goes to messageHandler. super.onKeyDown then applies the default BACK
				// handling.
				if (AppState.currentDate.compareTo(CalendarLoader.rangeStart)>0
						&& AppState.currentDate.compareTo(CalendarLoader.rangeEnd)<0)
					break;
				
				Message message = new Message();
				message.what = 5;
				messageHandler.sendMessage(message);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			//getting to previous event 
			if (allDayIds.trim().length()>0)
			{
				currentHourOfDay=calendar.get(Calendar.HOUR_OF_DAY); 

				hourIndex=currentHourOfDay;
				
				// At hour 0 the up key leaves the grid for the all-day strip: neither hour branch
				// below applies there, so the last branch selects eventIds[0] and sets eventCursor
				// to 1.
				if (hourIndex<=0)
				{
					selectedHour=-1;
					eventCursor=0;
				}
				else
					selectedHour=currentHourOfDay;	
				
				hourIndex--;
					
				needsReload=false;
				
				if (currentHourOfDay>firstHour) //within current time range
				{
					calendar.add(Calendar.HOUR_OF_DAY, -1);
					updateSelectedEvent();	
					calendarView.invalidate();
					break;
				}
				
				// At the top visible row, the whole range shifts up one hour and the grid is
				// rebuilt, unless the top row is already hour 0.
				if (currentHourOfDay==firstHour && currentHourOfDay>0) //at top of current range
				{
					calendar.add(Calendar.HOUR_OF_DAY, -1);
					firstHour--;
					lastHour--;
					needsReload=true;
					
					hourBounds = new String[24][2];
					hourCellData = new String[24];
					
					buildEventGrid();
					updateSelectedEvent();
					calendarView.invalidate();
					break;
				}
				
				if (selectedHour==-1) //move into the all-day events
				{
					selectedServerId=eventIds[0];
					eventCursor++;
					calendarView.invalidate();
				}
				break;
			}
			
			currentHourOfDay=calendar.get(Calendar.HOUR_OF_DAY); 

			hourIndex=currentHourOfDay;
				
			hourIndex--;
				
			needsReload=false;
			
			if (currentHourOfDay>firstHour) //within current time range
			{
				calendar.add(Calendar.HOUR_OF_DAY, -1);
				updateSelectedEvent();	
				calendarView.invalidate();
				break;
			}
			
			if (currentHourOfDay==firstHour && currentHourOfDay>0) //at top of current range
			{
				calendar.add(Calendar.HOUR_OF_DAY, -1);
				firstHour--;
				lastHour--;
				needsReload=true;
				
				hourBounds = new String[24][2];
				hourCellData = new String[24];
				
				buildEventGrid();
				updateSelectedEvent();
				calendarView.invalidate();
			}
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (allDayIds.trim().length()>0)
			{
				// Coming down from the all-day strip selects the current hour's first event
				// without moving the hour.
				if (selectedHour==-1)
				{
					currentHourOfDay=calendar.get(Calendar.HOUR_OF_DAY);

					selectedHour=currentHourOfDay;	

					hourIndex=currentHourOfDay;
						
					hourIndex++;
						
					needsReload=false;
					
					updateSelectedEvent();
					
					eventCursor=0;
					
					calendarView.invalidate();
					break;
				}
				
				currentHourOfDay=calendar.get(Calendar.HOUR_OF_DAY); 
				
				selectedHour=currentHourOfDay;	

				hourIndex=currentHourOfDay;
					
				hourIndex++;
					
				needsReload=false;
				
				if (currentHourOfDay<(lastHour-1)) //within current time range
				{
					calendar.add(Calendar.HOUR_OF_DAY, 1);
					updateSelectedEvent();
					calendarView.invalidate();
					break;
				}
				
				// At the bottom row, the range shifts down one hour until the selected hour
				// reaches 23.
				if (currentHourOfDay==(lastHour-1) && currentHourOfDay<23) //at bottom of current range
				{
					calendar.add(Calendar.HOUR_OF_DAY, 1);
					firstHour++;
					lastHour++;
					needsReload=true;
					
					hourBounds = null;
					hourCellData = null;
					hourBounds = new String[24][2];
					hourCellData = new String[24];
					
					buildEventGrid();
					updateSelectedEvent();
					calendarView.invalidate();
				}
				break;
			}
			
			currentHourOfDay=calendar.get(Calendar.HOUR_OF_DAY); 

			hourIndex=currentHourOfDay;
				
			hourIndex++;
				
			needsReload=false;
			
			if (currentHourOfDay<(lastHour-1)) //within current time range
			{
				calendar.add(Calendar.HOUR_OF_DAY, 1);
				updateSelectedEvent();
				calendarView.invalidate();
				break;
			}
			
			if (currentHourOfDay==(lastHour-1) && currentHourOfDay<23) //at bottom of current range
			{
				calendar.add(Calendar.HOUR_OF_DAY, 1);
				firstHour++;
				lastHour++;
				needsReload=true;
				
				hourBounds = null;
				hourCellData = null;
				hourBounds = new String[24][2];
				hourCellData = new String[24];
				
				buildEventGrid();
				updateSelectedEvent();
				calendarView.invalidate();
			}
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			{
				// In the all-day strip, the cursor steps back by two in total: from 3 it selects
				// eventIds[0] and ends at 1. From 1 it reaches 0 and the selection drops into the
				// current hour.
				if (selectedHour==-1)
				{
					eventCursor--;
					
					if (eventCursor>0)
					{
						selectedServerId=eventIds[eventCursor-2];
						eventCursor--;
						calendarView.invalidate();
						break;
					}
					
					currentHourOfDay=calendar.get(Calendar.HOUR_OF_DAY); 
				
					selectedHour=currentHourOfDay;	
				
					hourIndex=currentHourOfDay;
							
					hourIndex++;
				}
				
				String cntEvent="(totalSize-1: " + (maxEventsPerHour-1);
				
				// With no selected column (eventIndex equal to the width) or at column 0, this
				// branch is skipped and the code below moves to the previous day.
				if (eventIndex!=0 && eventIndex<maxEventsPerHour && selectedHour!=-1)
				{
					selectedServerId="";
					if (eventIndex==maxEventsPerHour)
						eventIndex-=2;
					else
					if (eventIndex>0)
						eventIndex--;
						
					boolean reloadDayView=false;
					if (eventIndex<maxEventsPerHour)
					{
						currentSlot=eventGrid[calendar.get(Calendar.HOUR_OF_DAY)][eventIndex];
						if (currentSlot!=null)
						{
							eventParts=currentSlot.split("\u001d");
							selectedServerId=eventParts[0];
						}
						else
							reloadDayView=true;
					}
					
					// Stepping onto an empty cell moves to the previous day as well.
					if (reloadDayView==true)
					{
						selectedDate=CalendarLoader.shiftDate(selectedDate, -1);
						calendar.add(Calendar.DATE, -1);
						needsReload=true;
						hourBounds = new String[24][2];
						hourCellData = new String[24];
						
						refreshHeader();
						buildEventGrid();
						updateSelectedEvent();
						calendarView.invalidate();
					}
					
					eventParts=null;
					currentSlot=null;
					
					calendarView.invalidate();
					
					break;
				}
				
				//at the first event of the day, so move to previous day
				selectedDate=CalendarLoader.shiftDate(selectedDate, -1);
				calendar.add(Calendar.DATE, -1);
				needsReload=true;
				
				hourBounds = new String[24][2];
				hourCellData = new String[24];
				allDayIds="";
				refreshHeader();
				
				String thisDate="" + calendar.get(Calendar.DATE);
				int entryCount = CalendarLoader.allDayEntries.size(); //entries alternate: day of month, server id
				for (int k=0; k<entryCount; k+=2)
				{
					if (CalendarLoader.allDayEntries.elementAt(k).toString().equals(thisDate))
						allDayIds = allDayIds + CalendarLoader.allDayEntries.elementAt(k+1) + '\u001f';
				}
				
				buildEventGrid();
	
				calendarView.invalidate();
				
				updateSelectedEvent();
				
				calendarView.invalidate();
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			{
				//getting to selected event
				if (selectedHour==-1)
				{
					// Steps right by two through eventIds while at least two pairs exist and the
					// cursor is not near the end; from cursor 1 it selects eventIds[2] and ends at
					// 3.
					if (eventCursor<=eventIds.length-2 && 
						(eventIds.length/2)>1)
					{
						selectedServerId=eventIds[eventCursor+1];
						eventCursor+=2;
						calendarView.invalidate();
						break;
					}
					
					currentHourOfDay=calendar.get(Calendar.HOUR_OF_DAY); 
					selectedHour=currentHourOfDay;	
					hourIndex=currentHourOfDay;
							
					hourIndex++;
							
					eventIndex=0;
					// With the width zeroed, the column check below fails, so leaving the strip to
					// the right always moves to the next day, where buildEventGrid recomputes the
					// width.
					maxEventsPerHour=0;
				}
				
				String cntEvent="(totalSize-1: " + (maxEventsPerHour-1);
				
				// The right key moves one column to the right; at the last column, or onto an
				// empty cell, it moves to the next day.
				if (eventIndex<(maxEventsPerHour-1))
				{
					selectedServerId="";
					eventIndex++;
					
					boolean reloadDayView=false;
					if (eventIndex<maxEventsPerHour)
					{
						currentSlot=eventGrid[calendar.get(Calendar.HOUR_OF_DAY)][eventIndex];
						if (currentSlot!=null)
						{
							eventParts=currentSlot.split("\u001d");
							selectedServerId=eventParts[0];
						}
						else
							reloadDayView=true;
					}
					
					if (reloadDayView==true)
					{
						selectedDate=CalendarLoader.shiftDate(selectedDate, 1);
						calendar.add(Calendar.DATE, 1);
						needsReload=true;
						hourBounds = new String[24][2];
						hourCellData = new String[24];
						
						refreshHeader();
						buildEventGrid();
						updateSelectedEvent();
						calendarView.invalidate();
					}
					
					eventParts=null;
					currentSlot=null;
					
					calendarView.invalidate();
					
					break;
				}
				
				//at the last event of the day, so move to next day
				selectedDate=CalendarLoader.shiftDate(selectedDate, 1);
				calendar.add(Calendar.DATE, 1);
				needsReload=true;
				hourBounds = new String[24][2];
				hourCellData = new String[24];
					
				allDayIds="";
				refreshHeader();
				
				String thisDate="" + calendar.get(Calendar.DATE);
				int entryCount = CalendarLoader.allDayEntries.size(); //entries alternate: day of month, server id
				for (int k=0; k<entryCount; k+=2)
				{
					if (CalendarLoader.allDayEntries.elementAt(k).toString().equals(thisDate))
						allDayIds = allDayIds + CalendarLoader.allDayEntries.elementAt(k+1) + '\u001f';
				}
					
				buildEventGrid();
					
				calendarView.invalidate();
				
				updateSelectedEvent();
				
				calendarView.invalidate();
			}
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			if (selectedServerId!=null && selectedServerId.equals("")==false)
				openEventDetails();
			break;
		case KeyEvent.KEYCODE_ENTER:
			if (selectedServerId!=null && selectedServerId.equals("")==false)
				openEventDetails();
			break;
		default:
			break;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		switch (keyCode) 
		{
		case KeyEvent.KEYCODE_BACK:
			calendarView.invalidate();
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			break;
		// DEL acts only on a non-empty selection. It reloads that event from the default account
		// and picks delete, cancel or decline by meeting status. A status other than 0, 1 or 3
		// keeps the previous actionType and shows an empty message. The dialog cannot be dismissed
		// without a button.
		case KeyEvent.KEYCODE_DEL://option to delete event
			
			if (selectedServerId==null)
				return (super.onKeyUp(keyCode, event));
			if (selectedServerId.equals("")==true)
				return (super.onKeyUp(keyCode, event));
			
			// The previous event is kept so that an id with no database row leaves the old
			// selection in place.
			CalendarEvent previousEvent=selectedEvent;
			selectedEvent=null;
			loadSelectedEvent(selectedServerId, HashUtil.defaultKey);
			if (selectedEvent==null)
			{
				selectedEvent=previousEvent;
				return (super.onKeyUp(keyCode, event));
			}
			if (selectedEvent.getMeetingStatus().equals("0"))
				actionType=0;
			else
			if (selectedEvent.getMeetingStatus().equals("1"))
				actionType=3;
			else
			if (selectedEvent.getMeetingStatus().equals("3"))
				actionType=6;
			
			String dialogMessage="";
			if (actionType==0)
				dialogMessage=this.getString(R.string.delete_event_confirm);
			else
			if (actionType==3)
				dialogMessage=this.getString(R.string.cancel_event_confirm);
			else
			if (actionType==6)
				dialogMessage=this.getString(R.string.decline_event_confirm);

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(UniversalDayView.this);
			
			String title="Day View";
			alertDialogBuilder.setTitle(title);
			
			alertDialogBuilder
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(dialogMessage)
				.setCancelable(false)
				.setPositiveButton(UniversalDayView.this.getString(R.string.ok_button), deleteListener())
				.setNegativeButton(UniversalDayView.this.getString(R.string.cancel_button), new UniversalDayViewCancelListener(UniversalDayView.this));

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			
			break;
		default:
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Finds the event under the finger from the cell rectangles and records its hour row in
	 * selectedHourSlot. The all-day strip overrides this when y is within its lower limit. The
	 * event is then loaded, and account is replaced by a new Account holding only ACCOUNT_TYPE.
	 * Meeting statuses 1 and 3 set actionType and offer "View"; any other status except 0 shows
	 * nothing. For status 0, each remaining branch offers the same single "View" choice.
	 */
	@Override
	public void onLongPress(MotionEvent e) 
	{
		AccountDatabase mDBA = new AccountDatabase(this);
		try
		{
			CharSequence[] cs = new CharSequence[] 
			    {
			    		"New"
			    };
			float x = e.getX();
			float y = e.getY();

			tappedId=findEventAt(x, y);
			
			for (int k=0; k<24; k++)
			{
				if (hourBounds[k][0]!=null)
				{
					if (y>=Float.parseFloat(hourBounds[k][0]) && y<=Float.parseFloat(hourBounds[k][1]))
					{
						selectedHourSlot=k;
						break;
					}
				}
			}

			String myCellId = findEventAt(x, y);
			
			if (allDayIds.trim().length()>0)
			{
				int i=0;
				int j=eventBounds.length;

				// With more than two x edges, every column whose x range holds the touch selects
				// eventIds at the matching even index, and the last match wins. With fewer edges,
				// any x at or past the first edge picks eventIds[0].
				if (y<=Float.parseFloat(eventBounds[j - 1])) 
				{
					for (int k=0; k<j-1; k++)
					{
						if ((j-1)>2)
						{
							if (x>=Float.parseFloat(eventBounds[k]) && x<=(Float.parseFloat(eventBounds[k+1]))) //if not  first column
							{
								myCellId=eventIds[i];
							}
						}
						else
						{
							if (x>=Float.parseFloat(eventBounds[k])) //if last column
							{
								myCellId=eventIds[0];
								break;
							}
						}
						i=i+2;
					}
				}
			}
			
			if (myCellId.equals("")==false)
			{
				loadSelectedEvent(myCellId, HashUtil.defaultKey);
				
	 			account = new Account();
				Cursor accountCursor = mDBA.selectAll(
						"DB_EAS_ACCOUNT"+ HashUtil.currentKeyHash());
				accountCursor.moveToFirst();
				account.setAccountType(accountCursor.getShort((accountCursor
						.getColumnIndexOrThrow(
						"ACCOUNT_TYPE"))));
				accountCursor.close();
				
				if (selectedEvent!=null && selectedEvent.getMeetingStatus().equals("0")==false)
				{
					if (selectedEvent.getMeetingStatus().equals("1"))
					{
						actionType=3;
						
						CharSequence[] csx = new CharSequence[] 
					    {
					    		"View"
					    };
						
						showChoiceDialog(csx, myCellId);
						return;
					}
					
					if (selectedEvent.getMeetingStatus().equals("3"))
					{
						actionType=6;
						
						CharSequence[] csx = new CharSequence[] 
					    {
					    		"View"
					    };
						
						showChoiceDialog(csx, myCellId);
					}
					return;
				}
				
				if (account.getAccountType()!=14)
				{
					CharSequence[] csv = new CharSequence[] 
				    {
				    		"View"
				    };
					
					showChoiceDialog(csv, myCellId);
					return;
				}
				
				if (account.getAccountType()==14 && selectedEvent.getRecurType().equalsIgnoreCase(""))
				{
					CharSequence[] csxx = new CharSequence[] 
				    {
				    		"View"
				    };
					
					showChoiceDialog(csxx, myCellId);
					return;
				}
				
				if (account.getAccountType()==14 && selectedEvent.getRecurType().equalsIgnoreCase("")==false)
				{
					CharSequence[] csy = new CharSequence[] 
				    {
				    		"View"
				    };
					
					showChoiceDialog(csy, myCellId);
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			mDBA.close();
		}
	}

	/**
	 * Item ids map to screens and request codes: 0 opens a new event (1), 2 the week view (11), 3
	 * the month view (12), 4 search (4), and 501 the universal search with empty text (501). Item
	 * 1 only warns when the calendar collection is not synced, and item 5 opens the date picker
	 * dialog 8.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean result = true;
	
		switch (item.getItemId()) 
		{
		case 0:
			{
				Intent newActivityIntent = new Intent(UniversalDayView.appContext, CalendarEventAddEdit.class);
				newActivityIntent.putExtra("NEW_EVENT_DATE", selectedDate);
			    startActivityForResult(newActivityIntent, 1);
			}
			break;
		case 1:
			if (isCalendarSyncEnabled() == false) 
			{
				String title = getString(R.string.title_calendar_sync);
				new AlertDialog.Builder(appContext).setTitle(title).setIcon(
						android.R.drawable.ic_dialog_alert).setMessage(
						"Collection not enabled. Check the required collection from the 'What to Sync' option.").setPositiveButton(
						android.R.string.ok,
						new UniversalDayViewExitListener(UniversalDayView.this)).create().show();
			} 
			break;
		case 2:
			{
				Intent weekViewIntent = new Intent(appContext, CalendarWeekView.class);
				weekViewIntent.putExtra("DAY_VIEW_DATE", selectedDate);
				weekViewIntent.putExtra("FROM_SCREEN","DAY");

				startActivityForResult(weekViewIntent, 11);
			}
			break;																																							
		case 3: // Month View
			{
				Intent monthViewIntent = new Intent(appContext, CalendarMonthView.class);
				monthViewIntent.putExtra("DAY_VIEW_DATE", selectedDate);

				startActivityForResult(monthViewIntent, 12);
			}
			break;
		case 4: // Search Events
			{
				Intent searchViewIntent = new Intent(appContext, SearchEvent.class);

				startActivityForResult(searchViewIntent, 4);
			}
			break;
		case 5: // Choose Date
			showDialog(8);
			break;
		case 6: // Today
			{
				// Builds today as yyyyMMdd with the month and day zero-padded, so March 7 ends in
				// "0307". The jump thread runs behind progress screen 9 only when this differs
				// from the shown date.
				Calendar newCal=Calendar.getInstance();
				this.year = newCal.get(Calendar.YEAR);
				this.month = newCal.get(Calendar.MONTH);
				this.month++;
				this.dayOfMonth = newCal.get(Calendar.DATE);
				dateString = "" + this.year;
				if (this.month < 10) 
				{
					dateString += "0";
				}
				dateString += this.month;
				if (this.dayOfMonth < 10) 
				{
					dateString += "0";
				}
				dateString += this.dayOfMonth;
				
				if (this.selectedDate.equals(this.dateString)==false)
				{
					this.selectedDate = this.dateString;
					
					Intent newActivityIntent_ = new Intent(UniversalDayView.appContext, ProgressView.class);
		        	newActivityIntent_.putExtra("PROGRESSBAR_LABEL", getString(R.string.fetching_calendar_dayview_data));
		        	newActivityIntent_.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
		        	startActivityForResult(newActivityIntent_, 9);
		        	
		        	DateJumpThread dateJumpThread = new DateJumpThread(UniversalDayView.this);
		    		dateJumpThread.start();
				}
				
				dateString=null;
			}
			break;
		case 501: // Search Events
			{
				Intent searchViewIntent_ = new Intent(appContext, UniversalCalendar.class);
				searchViewIntent_.putExtra("SEARCH_TEXT","");
				startActivityForResult(searchViewIntent_, 501);
			}
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return (result);
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		// Recorded here for onDestroy, which clears the session flag only when the activity was
		// not finishing.
		reloading = this.isFinishing();
		if (bubblePopup != null) 
		{
			try 
			{
				bubblePopup.dismiss();
			} 
			catch (Exception e) 
			{
			}
		}
		
		// The paused flag and pausedAt tell onResume that a pause happened and how long ago.
		EASSync.paused=true;
		Calendar rightNowCal = Calendar.getInstance();
		rightNowCal.setTime(rightNowCal.getTime());
		pausedAt=rightNowCal.getTimeInMillis();
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) 
	{
		// Unlike onCreateDialog, which runs once per id, this runs before each showing, so the
		// picker always opens on the current selectedDate with the same 2100 cap.
		super.onPrepareDialog(id, dialog);
	
		switch (id) 
		{
		case 8:
			dialog.setTitle(R.string.label_date);
			// The shown day; pickerYear/Month/Day also hold the selected event's end date.
			((DatePickerDialog) dialog).updateDate(Math.min(Integer.parseInt(selectedDate.substring(0, 4)), 2100),
					Integer.parseInt(selectedDate.substring(4, 6)) - 1, Integer.parseInt(selectedDate.substring(6, 8)));
			break;
	
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() 
	{
		// Receivers are registered on every resume: the wipe receiver is paired with onStop, and
		// the screen receiver is registered for both screen on and screen off.
		super.onResume();
		
		registerReceiver(remoteWipeReceiver, 
                new IntentFilter("com.galmeren.eas.remotewipe"));
		
		IntentFilter filterScrnOn = new IntentFilter(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenStateReceiver, filterScrnOn);

        IntentFilter filterScrnOff = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenStateReceiver, filterScrnOff);
        
        if (this.lastAccountEmail==null ||
			this.lastAccountEmail != HashUtil.defaultKey) 
		{
			lastAccountEmail = HashUtil.defaultKey;

			SharedPreferences accountListData = getSharedPreferences("ACCOUNTS", MODE_PRIVATE);
			HashMap<String, String> accountMap = (HashMap<String, String>) accountListData.getAll();
			accountMap.size();
			List<String> accountListArray = new ArrayList<String>(accountMap.values());
			accountSpinner = (Spinner) findViewById(R.id.Spinner02);
			
			// The spinner is set to the position of the default key among the account values, or
			// -1 if it is absent.
			this.accountIndex = accountListArray.indexOf(HashUtil.defaultKey);
			accountSpinner.setSelection(accountIndex);
			
			// Clearing the events forces a fresh load. fromMonthScreen is reused as the handshake
			// flag, and the loop keeps this thread busy until the switch thread writes false. The
			// value it had before is restored afterwards.
			CalendarLoader.events=null;
			boolean frmMnthScrn = fromMonthScreen;
			fromMonthScreen = true;

			new AccountSwitchThread(this).start();

			//the switch thread clears the flag when done
			while (fromMonthScreen==true)
				;

			fromMonthScreen = frmMnthScrn;
			
			calendarView.invalidate();
		}
        
        if (EASSync.paused==true)
    	{
        	EASSync.paused=false;
        	
        	AccountDatabase mDBA = new AccountDatabase(UniversalDayView.appContext);
    	    
        	try 
    		{
    			String prevDate="";
    	    	int rememberPinTo=0;
    	    	int inactiveTime=0;
    	    	Cursor checkCalendarCursor = mDBA.selectAll(
    					"DB_EAS_ACCOUNT"+ HashUtil.currentKeyHash());
    			checkCalendarCursor.moveToFirst();
    			prevDate=checkCalendarCursor.getString(checkCalendarCursor
    					.getColumnIndexOrThrow(
    					"LAST_LOGIN"));
    			
    			rememberPinTo=checkCalendarCursor.getInt(checkCalendarCursor
    					.getColumnIndexOrThrow(
    					"REMEMBER_PIN"));
    			
    			inactiveTime=checkCalendarCursor.getInt(checkCalendarCursor
    					.getColumnIndexOrThrow(
    					"INACTIVE_TIME"));
    			
    			String serverType=checkCalendarCursor.getString(checkCalendarCursor
    					.getColumnIndexOrThrow(
    							"SERVER_TYPE"));
    			
    			long lPrevDate=0;
    			
    			// The PIN timeout in milliseconds comes from INACTIVE_TIME when it is positive:
    			// minutes for SERVER_TYPE "2.5", seconds otherwise, so 5 gives 300000 or 5000.
    			// Otherwise it is REMEMBER_PIN minutes when that value is 1, 3 or 5.
    			if (inactiveTime>0)
    			{
    				if (serverType.equals("2.5"))
    					lPrevDate=inactiveTime * 60 * 1000;
    				else
    					lPrevDate=inactiveTime * 1000;
    			}
    			else
    			if (rememberPinTo==1 || rememberPinTo==3 || rememberPinTo==5)
    				lPrevDate=rememberPinTo * 60 * 1000;
    			
    			checkCalendarCursor.close();
    			Calendar rightNowCal = Calendar.getInstance();
    			long now=rightNowCal.getTimeInMillis()-pausedAt;
    			
    			if (resumedFromPause)
    			{
    				resumedFromPause=false;
    				// Reads as A || (B && C): ask when a positive inactive time has elapsed, or
    				// when a 1/3/5 remember setting is paired with INACTIVE_TIME -1 and the
    				// timeout has elapsed.
    				if ((inactiveTime>0 && now>=lPrevDate) 
    						|| (rememberPinTo==1 || rememberPinTo==3 || rememberPinTo==5) 
    						&& (inactiveTime==-1 && now>=lPrevDate))
    				{
				    	EASSync.pinRequired=true;
						if (EASSync.pinRetries==-1)
							EASSync.pinRetries=3;

	    				EASSync.pinMode=1;

	    				Intent pausePinEntryIntent = new Intent(appContext, PausePinEntry.class);
	    				startActivityForResult(pausePinEntryIntent, 25);
    				}
    			}
    			else
    			if (rememberPinTo==0 ||
    				(rememberPinTo==24 && prevDate.equals(String.valueOf(rightNowCal.get(Calendar.DAY_OF_MONTH))) == false) ||
    				((now>=lPrevDate) && ((rememberPinTo==1 || rememberPinTo==3 || rememberPinTo==5))))
    			{	
    				EASSync.pinRequired=true;
					if (EASSync.pinRetries==-1)
						EASSync.pinRetries=3;

    				EASSync.pinMode=1;

    				Intent pausePinEntryIntent = new Intent(appContext, PausePinEntry.class);
    				startActivityForResult(pausePinEntryIntent, 25);
    			}
    		}
        	finally
    	    {
    	    	mDBA.close();
    	    }
    	}
	}
	
	/**
	 * Dragging does nothing; the visible range moves only through flings and the arrow keys.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) 
	{
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) 
	{
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) 
	{
		this.touchX = e.getX();
		this.touchY = e.getY();
		String buf = "" + (viewWidth-45) +"touchX "+ touchX;
		buf += "touchY " + touchY;
		
		// Taps in the band 50 < y < 195 go to the previous day when x < 60 and to the next day
		// when x is within 45 px of the right edge.
		if (touchX < 60 && touchY < 195 && touchY > 50)
		{
			showPreviousDay();
		}
		else if (touchX > (viewWidth - 45) && touchY < 195 && touchY > 50) 
		{
			showNextDay();
		}
		else 
		{
			// Outside those zones, the stored rectangles are matched against y plus 30, so a tap
			// at y 100 is tested as 130.
			touchY += 30;
			
			tappedId=findEventAt(touchX, touchY);
			
			boolean cellTapped=false;
			for (int k=0; k<24; k++)
			{
				if (hourBounds[k][0]!=null)
				{
					if (touchY>=Float.parseFloat(hourBounds[k][0]) && touchY<=Float.parseFloat(hourBounds[k][1]))
					{
						calendar.set(Calendar.HOUR_OF_DAY, k);
						
						if (tappedId.equals("")==false)
						{
							selectedServerId=tappedId;
							
							Intent newActivityIntent = new Intent(appContext, CalendarDayEventView.class);
					    	newActivityIntent.putExtra("SELECTED_SERVERID", tappedId);
					    	newActivityIntent.putExtra("SELECTED_DATE", selectedDate);
					    	newActivityIntent.putExtra("UNIV", true);
					    	newActivityIntent.putExtra("EMAIL", HashUtil.defaultKey);
					    	startActivityForResult(newActivityIntent, 3);
					    	cellTapped=true;
						}
						else
						{
							cellId="";
							if (maxEventsPerHour>0)
							{
								currentSlot=eventGrid[k][0];
								if (currentSlot!=null)
								{
									eventParts=currentSlot.split("\u001d");
									cellId=eventParts[0];
								}
							}
							// updateSelectedEvent below recomputes selectedServerId from the first
							// filled column of the tapped hour, so that value is the one kept.
							tappedId=cellId;
							if (tappedId.equals("")==false)
								selectedServerId=tappedId;
							updateSelectedEvent();
						}
						
						calendarView.invalidate();		
						break;
					}
				}
			}

			// When no hour row was hit and all-day events exist, the strip is tested with the same
			// column-edge rules as in onLongPress, and a hit opens the event's detail screen.
			if (cellTapped==false && allDayIds.trim().length()>0)
			{
				int j=eventBounds.length;

				if (touchY <= Float.parseFloat(eventBounds[j - 1])) 
				{
					int k=j-1;
					int l=0;
					for (int m=0; m<k; m++)
					{
						if (k>2)
						{
							if (touchX>=Float.parseFloat(eventBounds[m]) && touchX<=(Float.parseFloat(eventBounds[m+1])))
							{
								selectedServerId=eventIds[l];
								if (selectedServerId!=null && selectedServerId.equals("")==false)
								{
									Intent newActivityIntent = new Intent(appContext, CalendarDayEventView.class);
							    	newActivityIntent.putExtra("SELECTED_SERVERID", selectedServerId);
							    	newActivityIntent.putExtra("SELECTED_DATE", selectedDate);
							    	newActivityIntent.putExtra("UNIV", true);
							    	newActivityIntent.putExtra("EMAIL", HashUtil.defaultKey);
							    	startActivityForResult(newActivityIntent, 3);
								}
							}
						}
						else
						if (touchX >= Float.parseFloat(eventBounds[m]))
						{
							selectedServerId=eventIds[0];
							if (selectedServerId!=null && selectedServerId.equals("")==false)
							{
								Intent newActivityIntent = new Intent(appContext, CalendarDayEventView.class);
						    	newActivityIntent.putExtra("SELECTED_SERVERID", selectedServerId);
						    	newActivityIntent.putExtra("SELECTED_DATE", selectedDate);
						    	newActivityIntent.putExtra("UNIV", true);
						    	newActivityIntent.putExtra("EMAIL", HashUtil.defaultKey);
						    	startActivityForResult(newActivityIntent, 3);
							}
							return true;
						}
						
						l+=2;
					}
					return true;
				}
			}
		}

		return true;
	}

	/**
	 * Pairs with the registration in onResume; an error from a receiver that is not registered is
	 * ignored.
	 */
	@Override
    protected void onStop()
    {
		super.onStop();
		try {unregisterReceiver(remoteWipeReceiver);} catch (Exception e) {};
    }
		
	/**
	 * Every touch goes through the GestureDetector, which calls this activity's onDown, onFling,
	 * onSingleTapUp and onLongPress; its result is returned unchanged.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		return mGestureDetector.onTouchEvent(event);
	}
}
