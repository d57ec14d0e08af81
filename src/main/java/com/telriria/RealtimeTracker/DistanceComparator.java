package com.telriria.RealtimeTracker;

import java.util.Comparator;

class DistanceComparator implements Comparator {
  final LocationSearchTask task;

  DistanceComparator(LocationSearchTask task) {
    this.task = task;
  }

  @Override
  public int compare(Object r1, Object r2) {
    return compareDistance((SearchResult)r1, (SearchResult)r2);
  }

  public int compareDistance(SearchResult arg0, SearchResult arg1) {
    // Compares in whole metres. For 3.2 and 3.9 the difference of 0.7 truncates to 0, so they tie.
    return (int)(arg0.distance - arg1.distance);
  }


}
