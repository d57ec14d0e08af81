/*
 * Geocodes a text query on a background thread and hands the sorted results to SearchActivity.
 * searchLocations gathers up to 5 matches near the user's location plus up to 20 unbounded
 * matches. It turns each Address into a SearchResult with text, distance and bearing, drops
 * duplicates and sorts by distance. onPostExecute then dismisses the progress dialog and shows
 * either the results or a failure toast.
 */
package com.telriria.RealtimeTracker;

import android.app.ProgressDialog;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class LocationSearchTask extends AsyncTask<Void, Void, List> {
  final SearchActivity activity;
  final String query;
  final ProgressDialog progressDialog;

  LocationSearchTask(SearchActivity activity, String query, ProgressDialog progressDialog) {
    this.activity = activity;
    this.query = query;
    this.progressDialog = progressDialog;
  }

  protected List searchLocations(Void... params) {
    Geocoder coder = null;
    Set tempResults = new HashSet();
    List results = new ArrayList();
    try {
      coder=new Geocoder(activity);
      List addresses = new ArrayList();
      // Need location for sorting and bearing and location bounds for searching
      Location location = StatusController.getFreshLocation(60000);
      if(location==null) {
        location=StatusController.getFreshCachedLocation(300000);
      }
      if(location!=null) {
        // The box spans 0.1 degree each way; at 48.2, 16.3 it covers latitudes 48.1 to 48.3 and
        // longitudes 16.2 to 16.4.
        addresses.addAll(coder.getFromLocationName(query, 5, location.getLatitude()-.1f, location.getLongitude()-.1f, location.getLatitude()+.1f, location.getLongitude()+.1f));
      }
      // Perform search without bounds location
      addresses.addAll(coder.getFromLocationName(query, 20));
      // Create our result objects and sort them by distance
      for(Iterator i=addresses.iterator(); i.hasNext(); ) {
        Address address=(Address)i.next();
        SearchResult result=new SearchResult();
        result.setCoordinates(address.getLatitude(), address.getLongitude());
        String addressLine="";
        // Lines A and B are joined as "A, B". With no lines (max index -1) the text stays empty,
        // and the feature name, or failing that the country name, is used instead.
        for(int j=0;j<=address.getMaxAddressLineIndex();j++) {
          addressLine+=address.getAddressLine(j);
          if(j<address.getMaxAddressLineIndex()) {
            addressLine+=", ";
          }
        }
        result.address=address;
        if(addressLine.length()>0) {
          result.addressText=addressLine;
        }
        else {
          if(address.getFeatureName()!=null && address.getFeatureName().length()>0) {
            result.addressText=address.getFeatureName();
          }
          else {
            result.addressText=address.getCountryName();
          }

        }
        if (location != null) {
          float distances[] = new float[2];
          // distanceBetween writes meters to [0] and the initial bearing in degrees to [1], which
          // compassDirection turns into text.
          Location.distanceBetween(location.getLatitude(), location.getLongitude(), result.latitude, result.longitude, distances);
          if (distances != null && distances.length > 1) {
            result.distance = distances[0];
            result.bearing = StatusController.compassDirection(distances[1]);
          }
        }
        // The set merges results equal in latitude, longitude and text, such as one place returned
        // by both searches; before sorting, the list order comes from the set.
        tempResults.add(result);
      }
      results.addAll(tempResults);
      Collections.sort(results, new DistanceComparator(this));
    }
    catch(Exception e) {
      // Any geocoder or location error gives null, which showResults reports as a toast.
      results=null;
    }
    return results;
  }

  @Override
  protected void onPostExecute(List results) {
    showResults(results);
  }

  protected void showResults(List results) {
    if(progressDialog!=null) {
      try {
        progressDialog.dismiss();
      }
      catch(Exception e) {

      }
    }
    if(results==null) {
      Toast.makeText(activity, "Location search failed. Check your internet connection.", Toast.LENGTH_LONG).show();
    }
    else {
      activity.showSearchResults(results);
    }
  }

  @Override
  protected List doInBackground(Void... params) {
    return searchLocations(params);
  }


}
