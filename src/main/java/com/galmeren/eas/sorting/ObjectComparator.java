package com.galmeren.eas.sorting;

/**
 * Returns negative, zero or positive as a sorts before, with or after b.
 */
public interface ObjectComparator {
  /**
   * Compares two objects for sorting.
     *
     * @return a conventional comparison integer
     */
  public int compare ( final Object a , final Object b ) ;
}
