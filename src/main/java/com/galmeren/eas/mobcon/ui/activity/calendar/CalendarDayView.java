package com.galmeren.eas.mobcon.ui.activity.calendar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.Menu;
import android.view.MenuItem;

import com.galmeren.eas.mobcon.ui.activity.EASSync;
import com.galmeren.eas.mobcon.ui.activity.MenuGrid;
import com.galmeren.eas.mobcon.ui.activity.ProgressView;
import com.galmeren.eas.mobcon.ui.activity.R;
import com.galmeren.eas.schedule.CalendarLoader;
import com.galmeren.eas.sorting.AppState;
import com.galmeren.eas.sorting.HashUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The calendar's entry screen: the day view of the current account (HashUtil.defaultKey). It is
 * UniversalDayView loading one account, with the options menu, the calendar sync and the push of
 * a deleted, cancelled or declined event. Callers send DAY_VIEW_DATE (yyyyMMdd).
 */
public class CalendarDayView extends UniversalDayView
{
	/** The open day view. */
	static Context context;
	/** The change pushed for selectedEvent, as actionType: 0 delete, 3 cancel, 6 decline. */
	int pendingAction;
	/** Set after a provisioning error: the next sync provisions first. */
	boolean syncRequested;
	PowerManager.WakeLock wakeLock;
	/** The date picked in the date dialog, as yyyyMMdd. */
	String todayKey;
	/** Gets the sync results. */
	Handler uiHandler = new SyncStatusHandler(this);
	/** Gets the progress of the sync. */
	Handler syncHandler = new ProgressRelayHandler(this);

	public CalendarDayView()
	{
		remoteWipeReceiver = new SyncStopReceiver(this);
		dateSetListener = new DateSetListener(this);
		// BACK with today outside the loaded week sends 5: the week of today is loaded again
		messageHandler = uiHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		context = this;
		// opened from the main menu or after a sync: the week is read again
		if (AppState.openCalendarView || AppState.reloadDayView)
			AppState.reloadRequired = true;
		AppState.openCalendarView = false;
		AppState.reloadDayView = false;
		// the callers send AppState.dayViewDate; while it is empty the view opens on today
		String date = getIntent().getStringExtra("DAY_VIEW_DATE");
		if (date == null || date.length() < 8)
			getIntent().putExtra("DAY_VIEW_DATE", today());
		super.onCreate(savedInstanceState);
		if (bubblePopup != null)
			bubblePopup.setTouchInterceptor(new EventOpenTouchListener(this));
	}

	@Override
	protected void onResume()
	{
		// one account: the account switch of the all-accounts view does not apply
		lastAccountEmail = HashUtil.defaultKey;
		super.onResume();
	}

	@Override
	void loadEvents(HashMap accountMap)
	{
		CalendarLoader.loadMonth(context, weekStartKey, false, HashUtil.defaultKey);
		CalendarLoader.buildWeekGrid();
	}

	@Override
	Thread initThread()
	{
		return new CalendarDayViewRefresher(this);
	}

	@Override
	Thread fetchThread()
	{
		return new CalendarSyncThread(this);
	}

	@Override
	Thread reloadThread()
	{
		return new CalendarReloadThread(this);
	}

	@Override
	DialogInterface.OnClickListener deleteListener()
	{
		pendingAction = actionType;
		return new SyncRetryListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(0, 0, 0, R.string.menu_new_event);
		menu.add(0, 1, 0, R.string.menu_sync_label);
		menu.add(0, 2, 0, R.string.menu_week_view);
		menu.add(0, 3, 0, R.string.menu_month_view);
		menu.add(0, 4, 0, R.string.search_label);
		menu.add(0, 5, 0, R.string.label_date);
		menu.add(0, 6, 0, R.string.menu_today);
		menu.add(0, 501, 0, R.string.menu_all_calendars);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// without the Calendar collection the all-accounts view shows its alert
		if (item.getItemId() == 1 && isCalendarSyncEnabled())
		{
			startSync();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** After the first load: adds the day canvas to the layout on the UI thread and closes progress screen 9. */
	static void onRefreshDone(final CalendarDayView view)
	{
		view.calendarView = new DayCanvasView(view, view);
		view.calendarView.setBackgroundColor(Color.WHITE);
		view.runOnUiThread(new AddDayCanvasTask(view));
		view.finishActivity(9);
	}

	/** The next draw lays the events out again from the loaded grids. */
	static void clearEventGrid(CalendarDayView view)
	{
		view.needsReload = true;
	}

	/** Syncs the account's calendar behind progress screen 2 (CalendarDayViewSyncThread); SyncStatusHandler gets the result. */
	void startSync()
	{
		openProgress(2);
		wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Daylink Tag");
		// the result handlers may release it once more
		wakeLock.setReferenceCounted(false);
		wakeLock.acquire();
		new CalendarDayViewSyncThread(this).start();
	}

	/** Runs the calendar sync, after a provisioning when one was asked for; the reply is 109 or 0. */
	static void loadDayData(CalendarDayView view)
	{
		boolean provision = view.syncRequested;
		view.syncRequested = false;
		MenuGrid.syncCollections(view, view.account, view.syncHandler, view.uiHandler, view.wakeLock, provision, 109, 0, 156);
	}

	/** Takes selectedEvent out of the account's calendar, then pushes the delete. */
	static void confirmEventAction(CalendarDayView view, String key)
	{
		view.deleteSelectedEvent(key);
		retrySync(view);
	}

	/** Pushes the pending change of selectedEvent behind progress screen 7 (CalendarSyncStartThread). */
	static void retrySync(CalendarDayView view)
	{
		view.openProgress(7);
		new CalendarSyncStartThread(view).start();
	}

	/**
	 * Before the push: a cancelled or declined meeting is taken out of the calendar, once (a retry
	 * after provisioning finds pendingAction 0).
	 */
	static void prepareSync(CalendarDayView view, String key)
	{
		EASSync.syncInProgress = true;
		if (view.pendingAction != 0)
		{
			view.deleteSelectedEvent(key);
			view.pendingAction = 0;
		}
	}

	/** The sync ended: closing progress screen 7 may reload the day again. */
	static void clearSyncFlags()
	{
		EASSync.syncInProgress = false;
	}

	/** Loads the account's week around today into CalendarLoader in the background, for the next opening. */
	static void startCacheService(Context ctx)
	{
		CalendarLoader.loadAsync(ctx, today());
	}

	/** Today as yyyyMMdd. */
	private static String today()
	{
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	/** Unregisters the screen-state receiver of the open day view. */
	static void unregisterRegisteredReceivers()
	{
		try
		{
			context.unregisterReceiver(((CalendarDayView) context).screenStateReceiver);
		}
		catch (Exception e)
		{
		}
	}

	/** Unregisters the remote-wipe receiver of the view. */
	static void unregisterProgressReceiver(CalendarDayView view)
	{
		try
		{
			view.unregisterReceiver(view.remoteWipeReceiver);
		}
		catch (Exception e)
		{
		}
	}

	/** An alert with one OK button; after a remote wipe OK closes the screen. */
	void showAlert(String message, String title)
	{
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.ok_button, new FinishOnWipeListener(this)).create().show();
	}

	private void openProgress(int requestCode)
	{
		Intent progress = new Intent(this, ProgressView.class);
		progress.putExtra("PROGRESSBAR_LABEL", getString(R.string.syncing_calendar));
		progress.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
		startActivityForResult(progress, requestCode);
	}
}
