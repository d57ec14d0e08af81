/*
 * Holds one geocoded place: its Address, its display text, its distance in meters and compass
 * bearing from the user, and the same coordinates as several point types. setCoordinates must be
 * called to fill the point objects. Equality and the hash use only latitude, longitude and
 * addressText, so a HashSet keeps one result per such triple.
 */
package com.telriria.RealtimeTracker;

import android.location.Address;

import com.google.android.maps.GeoPoint;

public class SearchResult {
  protected Address address;
  String bearing;

  public String getBearing() {
    return bearing;
  }

  public float getDistance() {
    return distance;
  }

  public String getAddressText() {
    return addressText;
  }
  String addressText;
  /**
   * -1 marks an unknown distance; LocationSearchTask leaves it when no location was available, and
   * it sorts before every real distance.
   */
  float distance=-1f;

  public double getLongitude() {
    return longitude;
  }

  /**
   * The points take microdegrees as int, so 12.5 becomes 12500000 and the cast truncates toward
   * zero. The Google point is created only when Configuration2.googleMapsSupported is set;
   * otherwise getGooglePoint returns null.
   */
  public void setCoordinates(double lat, double lon) {
    this.longitude=lon;
    this.latitude=lat;
    if(Configuration2.googleMapsSupported) {
      this.googlePoint = new GeoPoint((int) (lat * 1000000), (int) (lon * 1000000));
    }
    this.osmPoint = new org.osmdroid.util.GeoPoint((int) (lat * 1000000), (int) (lon * 1000000));
    this.altPoint=new org.a.b.b_2((int) (lat * 1000000), (int) (lon * 1000000));
  }

  public double getLatitude() {
    return latitude;
  }

  public org.osmdroid.util.GeoPoint getOsmPoint() {
    return osmPoint;
  }

  public com.google.android.maps.GeoPoint getGooglePoint() {
    return googlePoint;
  }

  private com.google.android.maps.GeoPoint googlePoint;
  private org.osmdroid.util.GeoPoint osmPoint;
  private org.a.b.b_2 altPoint;
  double longitude, latitude;

  public Address getAddress() {
    return address;
  }

  public org.a.b.b_2 getAltPoint() {
    return altPoint;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    long temp;
    temp = Double.doubleToLongBits(latitude);
    result = prime * result + (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(longitude);
    result = prime * result + (int) (temp ^ (temp >>> 32));
    result = prime * result
        + ((addressText == null) ? 0 : addressText.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    SearchResult other = (SearchResult) obj;
    if (Double.doubleToLongBits(latitude) != Double
        .doubleToLongBits(other.latitude))
      return false;
    if (Double.doubleToLongBits(longitude) != Double
        .doubleToLongBits(other.longitude))
      return false;
    if (addressText == null) {
      if (other.addressText != null)
        return false;
    } else if (!addressText.equals(other.addressText))
      return false;
    return true;
  }

}
