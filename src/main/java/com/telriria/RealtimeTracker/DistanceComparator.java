/*
 * Orders SearchResult objects by ascending distance; the stored task is never read, and a distance
 * of -1 sorts before any real distance.
 */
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

  public int compareDistance(SearchResult r1, SearchResult r2) {
    return Float.compare(r1.distance, r2.distance);
  }


}
