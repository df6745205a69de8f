package com.galmeren.eas.db;

import android.content.Context;
import android.database.Cursor;

public final class TimeZoneDao extends EasDatabase {

    public TimeZoneDao(Context context) {
        super(context);
    }

    /**
     * Returns SELECTEDID from the first row only, or -1 when the table is empty. Closes the cursor
     * and calls close before returning; a null cursor is not checked.
     */
    public final int getSelectedTimeZoneId(String timeZoneTable){
        Cursor cursor = null;
        int timeZoneId = -1;
        cursor = selectAll(timeZoneTable);
        cursor.moveToFirst();
        if(cursor.moveToFirst()) {
            timeZoneId = cursor.getInt(cursor.getColumnIndexOrThrow("SELECTEDID"));
        }
        cursor.close();
        close();
        return timeZoneId;
    }

    /**
     * Returns -1 for a null cursor or any error, otherwise the row count, including 0.
     */
    public final int countTimeZone(String table) {
        try {
            Cursor cursor = selectAll(table);
            if (cursor != null) {
                int c = cursor.getCount();
                cursor.close();
                return c;
            }
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }

    public void open() {
        String cr8Pref = "create table " + "DB_TIMEZONE"
        + "( SELECTEDID INTEGER(1), OVERRIDE INTEGER(1) )";
        this.execRawSql(cr8Pref);
    }
}
