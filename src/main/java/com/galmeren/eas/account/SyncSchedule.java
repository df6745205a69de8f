package com.galmeren.eas.account;

/**
 * One row of an account's sync schedule table (DB_EAS_PERIODIC_SYNC + hash of the email): a
 * "DirectPush" or "ScheduleSync" window from a start hour to an end hour on the days of a bit
 * mask, with the interval in minutes for scheduled syncs.
 */
public class SyncSchedule {

	/** Row key (column KEY). */
	public int key;

	/** 1 when the schedule is switched on (column ISACTIVE). */
	public int isActive;

	/** "Every", "Week" or "Custom" (column DAY_SELECTION). */
	public String daySelection;

	private String syncType;
	/** -1 means no schedule. */
	private int startTime = -1;
	private int endTime = -1;
	private int syncDays;
	private int frequency;

	/** "DirectPush" or "ScheduleSync". */
	public String getSyncType() {
		return syncType;
	}

	public void setSyncType(final String syncType) {
		this.syncType = syncType;
	}

	/** Start hour, 0-23. */
	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(final int startTime) {
		this.startTime = startTime;
	}

	/** End hour, 0-23. */
	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(final int endTime) {
		this.endTime = endTime;
	}

	/** Days as a bit mask, one bit per weekday (127 = every day). */
	public int getSyncDays() {
		return syncDays;
	}

	public void setSyncDays(final int syncDays) {
		this.syncDays = syncDays;
	}

	/** Minutes between scheduled syncs (15, 30, 60, 120 or 240). */
	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(final int frequency) {
		this.frequency = frequency;
	}
}
