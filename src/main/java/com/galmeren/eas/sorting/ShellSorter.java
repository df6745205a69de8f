/*
 * Sorts an object array in place with a two-pass Shell sort, using gap 3 and then gap 1, ordered
 * by a caller-given comparator; the class's own compare orders objects by their toString text.
 */
package com.galmeren.eas.sorting;

public final class ShellSorter implements ObjectComparator{

  static private final ObjectComparator instance = new ShellSorter();
  
  private ShellSorter() { };
  
  public static void shellSort ( final Object [] items,  final ObjectComparator comparator) {
    try
    {
  // fixed gap sequence: 3, then 1
  int increment = 3;
  while (increment > 0) {
    for (int i = 0; i < items.length; i++) {
      int j = i;
      Object temp = items[i];

      // The finally block writes temp back at j even if compare throws, so no element is lost; the
      // exception then reaches the outer catch, which prints it and ends the sort.
      try {
      while ((j >= increment) && (comparator.compare(items[j - increment],
              temp) > 0)) {
        items[j] = items[j - increment];
        j = j - increment;
      }
      } finally {
      items[j] = temp;
      }
    }
    // 3 >> 1 gives 1, and once the gap-1 pass is done, setting 0 ends the loop.
    if (increment == 1) {
      increment = 0;
    }
    else
      increment = increment >> 1;

  }
  }
         catch ( Exception e ){ e.printStackTrace(); }
}

  @Override
  public final int compare (  Object a , Object b ) {
    // A null argument throws NullPointerException.
    return a.toString().compareTo(b.toString());
  }
}
