/*
 * Holds one latitude/longitude pair and two free-text strings, all starting at zero or empty.
 * getInstance lazily creates a single shared copy on its first call, though the public constructor
 * also allows separate instances.
 */
package com.galmeren.eas.gps;

import android.util.Log;

public final class GpsData {

    private static GpsData instance;
    double latitude;
    double longitude;
    String primaryInfo;
    String secondaryInfo;

    public GpsData() {
        latitude = 0.0D;
        longitude = 0.0D;
        primaryInfo = "";
        secondaryInfo = "";
        Log.d("", "Inside GPS Data");
    }

    public static GpsData getInstance() {
        if (instance == null) {
            instance = new GpsData();
        }
        return instance;
    }

    public final void setPrimaryInfo(String s) {
        primaryInfo = s;
    }

    public final String getPrimaryInfo() {
        return primaryInfo;
    }

    public final void setSecondaryInfo(String s) {
        secondaryInfo = s;
    }

    public final String getSecondaryInfo() {
        return secondaryInfo;
    }
}
