/*
 * Keeps a shared concurrent map and a default key string, and turns strings into absolute hash
 * codes.
 */
package com.galmeren.eas.sorting;

import java.util.concurrent.ConcurrentHashMap;

public final class HashUtil {

    public static String defaultKey = "";

    /**
     * TaskCacheResetThread writes Boolean values here keyed by account email.
     */
    public static ConcurrentHashMap cache = new ConcurrentHashMap();

  public static int currentKeyHash()
    {
    return (Math.abs(defaultKey.hashCode()));
    }
  public static synchronized int hashOf(String aStr)
    {
    // Null gives -1; Math.abs(Integer.MIN_VALUE) stays negative, so a string with that hash code
    // also gives a negative result.
    return ((null == aStr ) ? -1 : Math.abs(aStr.hashCode()));
    }
}
