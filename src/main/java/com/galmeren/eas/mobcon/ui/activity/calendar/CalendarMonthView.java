package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.galmeren.eas.mobcon.ui.activity.ProgressView;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.schedule.CalendarLoader;
import com.galmeren.eas.sorting.CalendarLabels;
import com.galmeren.eas.sorting.HashUtil;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Month view of the current account, drawn by MonthGridView: arrows or a swipe change the month,
 * a tapped day opens the day or week view of that day. Extra DAY_VIEW_DATE (yyyyMMdd); BACK
 * returns RESULT_OK to the day view.
 */
public class CalendarMonthView extends Activity implements View.OnTouchListener {
	static String[] weekdayNames = CalendarLabels.shortDayNames;
	/** Event lines of the month by day number, "hour\u001Etitle" joined by \u001F (CalendarLoader.getDayIndex). */
	static HashMap eventMap;
	String[] monthNames = new DateFormatSymbols(Locale.US).getMonths();
	Context context;
	/** The shown month, on the selected day. */
	Calendar calendar;
	int year;
	int month;
	int day;
	MonthGridView gridView;
	/** Day numbers by week row and weekday, 0 outside the month. */
	int[][] dayGrid = new int[6][7];
	/** Indexed by day number: the day itself when it has events (CalendarLoader.markDays). */
	int[] eventIds = new int[32];
	/** Weekday column of the 1st. */
	int firstDayOffset;
	/** Week rows after the first one. */
	int weekRows;
	int width;
	int height;
	float columnWidth;
	int rowHeight;
	int headerHeight = 60;
	/** Left x, top y and day number of each day cell, as the grid drew them. */
	float[][] hitRects = new float[42][3];
	int selectedRow = -1;
	int selectedColumn = -1;
	int todayDay;
	int todayMonth;
	int todayYear;
	private float downX;

	/** Debug trace hook; it records nothing. */
	static void doLog() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		calendar = Calendar.getInstance();
		todayDay = calendar.get(Calendar.DAY_OF_MONTH);
		todayMonth = calendar.get(Calendar.MONTH);
		todayYear = calendar.get(Calendar.YEAR);
		String date = getIntent().getStringExtra("DAY_VIEW_DATE");
		if (date != null && date.length() >= 8)
			calendar.set(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4, 6)) - 1,
					Integer.parseInt(date.substring(6, 8)));
		updateTitle();
		gridView = new MonthGridView(this, this);
		gridView.setOnTouchListener(this);
		setContentView(gridView);
		load(new CalendarInvalidateThread(this));
	}

	/** Loads the events of the shown month into eventIds and eventMap. */
	void refresh() {
		String first = String.format(Locale.US, "%04d%02d01", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
		CalendarLoader.loadMonth(context, first, true, HashUtil.defaultKey);
		eventIds = CalendarLoader.markDays(first);
		eventMap = CalendarLoader.getDayIndex();
	}

	/** Lays out the shown month: its days by week row and weekday, and the cell of the selected day. */
	void updateTitle() {
		Calendar first = (Calendar) calendar.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		firstDayOffset = first.get(Calendar.DAY_OF_WEEK) - 1;
		int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
		weekRows = (firstDayOffset + days - 1) / 7;
		int[][] grid = new int[6][7];
		for (int d = 1; d <= days; d++)
			grid[(firstDayOffset + d - 1) / 7][(firstDayOffset + d - 1) % 7] = d;
		dayGrid = grid;
		hitRects = new float[42][3];
		selectedRow = (firstDayOffset + calendar.get(Calendar.DAY_OF_MONTH) - 1) / 7;
		selectedColumn = (firstDayOffset + calendar.get(Calendar.DAY_OF_MONTH) - 1) % 7;
	}

	/** @return the days of month (0 January) in the shown year */
	int daysInMonth(int month) {
		Calendar c = (Calendar) calendar.clone();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.MONTH, month);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** Opens the chosen view of the selected day and closes; the day view below closes too (not RESULT_OK). */
	void openChoice(CharSequence choice) {
		Intent intent = new Intent(this, choice.equals(getString(R.string.menu_day_view)) ? CalendarDayView.class
				: CalendarWeekView.class);
		intent.putExtra("DAY_VIEW_DATE", String.format(Locale.US, "%04d%02d%02d", calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
		intent.putExtra("FROM_SCREEN", "MONTH");
		startActivity(intent);
		finish();
	}

	/** The day choice was cancelled: no day stays selected. */
	void clearSelection() {
		selectedRow = -1;
		selectedColumn = -1;
		gridView.invalidate();
	}

	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			downX = event.getX();
		if (event.getAction() != MotionEvent.ACTION_UP)
			return true;
		float x = event.getX();
		float y = event.getY();
		if (Math.abs(x - downX) > 120)
			changeMonth(x < downX);
		else if (y < headerHeight / 2) {
			if (x < 60)
				changeMonth(false);
			else if (x > width - 60)
				changeMonth(true);
		} else
			for (int i = 0; i < hitRects.length; i++)
				if (hitRects[i][2] > 0 && x >= hitRects[i][0] && x < hitRects[i][0] + columnWidth && y >= hitRects[i][1]
						&& y < hitRects[i][1] + rowHeight) {
					calendar.set(Calendar.DAY_OF_MONTH, (int) hitRects[i][2]);
					updateTitle();
					gridView.invalidate();
					CharSequence[] choices = { getString(R.string.menu_day_view), getString(R.string.menu_week_view) };
					new AlertDialog.Builder(this).setItems(choices, new CalendarChoiceListener(this, choices))
							.setOnCancelListener(new CalendarCancelListener(this)).create().show();
					break;
				}
		return true;
	}

	private void changeMonth(boolean next) {
		if (next)
			load(new NextMonthThread(this));
		else {
			calendar.add(Calendar.MONTH, -1);
			load(new CalendarUpdateThread(this));
		}
	}

	/** Runs a refresh thread behind progress screen 11, which the thread closes. */
	private void load(Thread thread) {
		Intent progress = new Intent(this, ProgressView.class);
		progress.putExtra("PROGRESSBAR_LABEL", getString(R.string.fetching_calendar_dayview_data));
		progress.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
		startActivityForResult(progress, 11);
		thread.start();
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
			calendar = Calendar.getInstance();
			load(new CalendarUpdateThread(this));
		} else
			showDialog(1);
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return new DatePickerDialog(this, new CalendarDateSetListener(this), calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		((DatePickerDialog) dialog).updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}
}
