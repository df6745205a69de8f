package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmeren.eas.mobcon.ui.activity.ProgressView;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.schedule.CalendarEvent;
import com.galmeren.eas.schedule.CalendarLoader;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Vector;

/**
 * Week view of the current account, drawn by WeekGridDrawView: seven day columns of hour rows
 * from firstHour. A swipe or the header arrows change the week, an upward or downward swipe the
 * hours; a tapped event shows in a bubble that opens it. Extra DAY_VIEW_DATE (yyyyMMdd); BACK
 * returns RESULT_OK to the day view.
 */
public class CalendarWeekView extends Activity implements View.OnTouchListener {
	Context context;
	/** Anchor of the week navigation. */
	Calendar currentDate;
	/** The selected day and hour; its week is shown. */
	Calendar today;
	/** Day of the column being drawn. */
	Calendar cursor = Calendar.getInstance();
	WeekGridDrawView view;
	/** Cells by day of week (1 Sunday), hour and column: the grid texts of CalendarLoader. */
	String[][][] cellTexts = new String[8][25][25];
	/** Whether the cell's event goes on in the next hour. */
	boolean[][][] cellFlags = new boolean[8][25][25];
	/** Event hit areas by column and hour: "left&right&top&bottom&id" joined by "~". */
	String[][] cellBounds = new String[8][24];
	/** Cell areas by column and hour: left, right, yyyyMMdd, top, bottom. */
	String[][][] cellBoxes = new String[7][24][5];
	/** Columns of each day of week. */
	int[] eventCounts = new int[8];
	int[] dayNumbers = new int[7];
	String title = "";
	int firstHour = 8;
	int lastHour;
	int rowCount;
	int hourIndex;
	int selectedColumn;
	int gutterWidth = 60;
	int headerHeight = 60;
	int viewWidth;
	int viewHeight;
	float slotWidth;
	float startPos;
	float endPos;
	float cellTop;
	float cellBottom;
	float timeTextSize;
	int slotMinutes;
	int startMinutes;
	String dateKey;
	String currentEvent;
	String[] eventFields;
	/** Server id of the selected event. */
	String todayKey;
	/** todayKey, when the last draw showed it. */
	String highlighted;
	/** The next draw records the hit areas. */
	boolean drawEvents;
	/** Whether ReloadThread keeps the selection. */
	boolean graphicsReload;
	int weekNavigationFlag;
	int fmove;
	int pendingScroll;
	int firstHourOffset;
	int selectedYear;
	int selectedMonth;
	int selectedDay;
	/** The bubble of the selected event; searchServerId is its event. */
	PopupWindow searchPopup;
	String searchServerId;
	/** The choice dialog of a long press; it closes by itself after 10 s. */
	Dialog dialog;
	private final Runnable dialogTimer = new DismissDialogTask(this);
	private final BroadcastReceiver finishReceiver = new WeekFinishReceiver(this);
	private float downX;
	private float downY;

	/** Debug trace hook; it records nothing. */
	static void doLog() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		currentDate = Calendar.getInstance();
		String date = getIntent().getStringExtra("DAY_VIEW_DATE");
		if (date != null && date.length() >= 8)
			currentDate.set(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4, 6)) - 1,
					Integer.parseInt(date.substring(6, 8)));
		today = (Calendar) currentDate.clone();
		lastHour = firstHour + (getLayoutMode() == 1 ? 11 : 9);
		view = new WeekGridDrawView(this, this);
		view.setOnTouchListener(this);
		setContentView(view);
		searchPopup = new PopupWindow(getLayoutInflater().inflate(R.layout.bubble_event, null),
				ViewGroup.LayoutParams.MATCH_PARENT, 120, false);
		searchPopup.setTouchInterceptor(new EventSearchTouchListener(this));
		registerReceiver(finishReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
		load(new ResetWeekThread(this), 17);
	}

	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(finishReceiver);
		} catch (Exception e) {
		}
		searchPopup.dismiss();
		view.removeCallbacks(dialogTimer);
		if (dialog != null)
			dialog.dismiss();
		super.onDestroy();
	}

	/** @return 1 in portrait (11 hour rows), otherwise 9 rows */
	int getLayoutMode() {
		return getResources().getConfiguration().orientation;
	}

	/** Clears the per-week tables before a load. */
	void initMatrix() {
		eventCounts = new int[8];
		cellBoxes = new String[7][24][5];
	}

	/**
	 * Loads the account's week (Sunday to Saturday) that holds the date, which becomes the selected
	 * day, into cellTexts, eventCounts, dayNumbers and title.
	 */
	void loadEvents(int month, int day, int year) {
		today.set(year, month, day);
		Calendar date = (Calendar) today.clone();
		date.add(Calendar.DATE, 1 - date.get(Calendar.DAY_OF_WEEK));
		title = new SimpleDateFormat("MMMM yyyy", Locale.US).format(date.getTime());
		// the grids hold the 7 days around the Wednesday
		date.add(Calendar.DATE, 3);
		CalendarLoader.loadMonth(context, new SimpleDateFormat("yyyyMMdd", Locale.US).format(date.getTime()), false,
				HashUtil.defaultKey);
		CalendarLoader.buildWeekGrid();
		date.add(Calendar.DATE, -3);
		for (int d = 1; d <= 7; d++) {
			int dayOfMonth = date.get(Calendar.DAY_OF_MONTH);
			dayNumbers[d - 1] = dayOfMonth;
			eventCounts[d] = 0;
			for (int hour = 0; hour < 24; hour++) {
				// events going on from earlier hours first, then those starting in this hour
				Vector cell = AppState.split("\u001f", CalendarLoader.slotGrid[dayOfMonth][hour]);
				cell.addAll(AppState.split("\u001f", CalendarLoader.titleGrid[dayOfMonth][hour]));
				String[] columns = cellTexts[d][hour];
				for (int i = 0; i < columns.length; i++)
					columns[i] = i < cell.size() ? (String) cell.elementAt(i) : null;
				eventCounts[d] = Math.max(eventCounts[d], Math.min(cell.size(), columns.length));
			}
			date.add(Calendar.DATE, 1);
		}
	}

	/** The next draw records the hit areas; without keepSelection no event stays selected. */
	void initGraphics(boolean keepSelection) {
		drawEvents = true;
		if (!keepSelection)
			todayKey = null;
	}

	/** Reloads the selected week. */
	void refreshEvents() {
		loadEvents(today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), today.get(Calendar.YEAR));
		view.postInvalidate();
	}

	/** After firstHour changed: reloads the week, keeping the selection. */
	void redrawHours() {
		loadEvents(today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), today.get(Calendar.YEAR));
		initGraphics(true);
	}

	/** Whether the event of the cell being drawn (cursor, hourIndex) goes on in the next hour. */
	boolean continuesNextHour(String id) {
		if (hourIndex >= 23)
			return false;
		for (String entry : cellTexts[cursor.get(Calendar.DAY_OF_WEEK)][hourIndex + 1])
			if (entry != null && entry.startsWith(id + "\u001d") && entry.split("\u001d").length == 3)
				return true;
		return false;
	}

	/** Shows the event searchServerId in the bubble, unless it shows already. */
	void showEventPopup() {
		if (searchPopup.isShowing() || CalendarLoader.events == null)
			return;
		for (CalendarEvent event : CalendarLoader.events)
			if (event != null && event.getServerId().equals(searchServerId)) {
				View bubble = searchPopup.getContentView();
				((TextView) bubble.findViewById(R.id.event_title)).setText(event.getTitle());
				((TextView) bubble.findViewById(R.id.time)).setText(time(event.getStartTime()) + " - " + time(event.getEndTime()));
				((TextView) bubble.findViewById(R.id.where)).setText(event.getLocation());
				searchPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
				return;
			}
	}

	private static String time(String compact) {
		return compact.length() < 13 ? "" : compact.substring(9, 11) + ":" + compact.substring(11, 13);
	}

	/** The long-press choice: "View" opens the event. */
	void handleDailyEvent(CharSequence item, String serverId) {
		stopWeekTimer();
		if (item.equals(getString(R.string.menu_view))) {
			Intent intent = new Intent(this, CalendarDayEventView.class);
			intent.putExtra("SEARCH_SERVERID", serverId);
			intent.putExtra("EMAIL", HashUtil.defaultKey);
			startActivityForResult(intent, 16);
		}
	}

	/** Keeps the choice dialog open. */
	void stopWeekTimer() {
		view.removeCallbacks(dialogTimer);
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		}
		if (event.getAction() != MotionEvent.ACTION_UP)
			return true;
		searchPopup.dismiss();
		float dx = event.getX() - downX;
		float dy = event.getY() - downY;
		if (Math.abs(dx) > 120)
			load(dx < 0 ? new NextWeekThread(this) : new PreviousWeekThread(this), 17);
		else if (Math.abs(dy) > 120) {
			if (dy < 0 && firstHour + rowCount < 24)
				load(new ScrollForwardCalendarThread(this), 17);
			else if (dy > 0 && firstHour > 0)
				load(new ScrollBackCalendarThread(this), 17);
		} else if (downY < headerHeight / 2 && (downX < 60 || downX > viewWidth - 60))
			load(downX < 60 ? new PreviousWeekThread(this) : new NextWeekThread(this), 17);
		else {
			select(downX, downY + 20);
			view.invalidate();
			if (todayKey != null && event.getEventTime() - event.getDownTime() > 600) {
				CharSequence[] items = { getString(R.string.menu_view) };
				dialog = new AlertDialog.Builder(this).setItems(items, new WeekChoiceListener(this, items, todayKey)).create();
				dialog.setOnCancelListener(new WeekCancelListener(this));
				dialog.show();
				view.postDelayed(dialogTimer, 10000);
			}
		}
		return true;
	}

	/** Selects the cell at x and y (the stored areas are 20 lower) and the event there, if any. */
	private void select(float x, float y) {
		for (int d = 0; d < 7; d++)
			for (int h = 0; h < 24; h++) {
				String[] box = cellBoxes[d][h];
				if (box[0] == null || x < Float.parseFloat(box[0]) || x > Float.parseFloat(box[1])
						|| y < Float.parseFloat(box[3]) || y > Float.parseFloat(box[4]))
					continue;
				today.set(Integer.parseInt(box[2].substring(0, 4)), Integer.parseInt(box[2].substring(4, 6)) - 1,
						Integer.parseInt(box[2].substring(6, 8)), h, 0);
				selectedColumn = d;
				todayKey = null;
				if (cellBounds[d][h] != null)
					for (String area : cellBounds[d][h].split("~")) {
						String[] a = area.split("&");
						if (x >= Float.parseFloat(a[0]) && x <= Float.parseFloat(a[1]) && y >= Float.parseFloat(a[2])
								&& y <= Float.parseFloat(a[3]))
							todayKey = a[4];
					}
				return;
			}
	}

	/** Runs a navigation or refresh thread behind the progress screen it closes. */
	private void load(Thread thread, int requestCode) {
		Intent progress = new Intent(this, ProgressView.class);
		progress.putExtra("PROGRESSBAR_LABEL", getString(R.string.fetching_calendar_dayview_data));
		progress.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
		startActivityForResult(progress, requestCode);
		thread.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// an event changed or deleted in its view
		if (requestCode == 16 && resultCode == RESULT_OK)
			load(new ReloadThread(this), 15);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, R.string.menu_today);
		menu.add(0, 2, 0, R.string.label_date);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			today = Calendar.getInstance();
			currentDate = (Calendar) today.clone();
			load(new ResetCalendarThread(this), 17);
		} else
			showDialog(1);
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return new DatePickerDialog(this, new WeekDateSetListener(this), currentDate.get(Calendar.YEAR),
				currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	protected void onPrepareDialog(int id, Dialog d) {
		super.onPrepareDialog(id, d);
		((DatePickerDialog) d).updateDate(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH),
				currentDate.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}
}
