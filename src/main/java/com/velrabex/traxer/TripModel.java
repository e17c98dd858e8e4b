package com.velrabex.traxer;

import android.util.Log;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * The fields are protected and are also read directly by TripLogDatabase.save for its log line.
 */
public class TripModel {
  private static final String TAG = "TripModel";
  protected int id;
  protected TravelMode purpose;
  protected DateTime startTime;
  protected DateTime endTime;
  protected double distance;
  protected String description;
  protected LocationModel startLocation = null;
  protected LocationModel endLocation = null;

  /**
   * The purpose defaults to Personal. The times stay null and the id stays 0 until a row is
   * loaded.
   */
  public TripModel() {
    purpose = TravelMode.Personal;
    distance = 0;

  }

  public TripModel(int id, TravelMode purpose, DateTime startTime, DateTime endTime, double distance, String description,
      LocationModel startLocation, LocationModel endLocation) {
    this.id = id;
    this.purpose = purpose;
    this.startTime = startTime;
    this.endTime = endTime;
    this.distance = distance;
    this.description = description;
    this.startLocation = startLocation;
    this.endLocation = endLocation;
  }

  public TripModel(TravelMode purpose, DateTime startTime, DateTime endTime, double distance) {
    this.purpose = purpose;
    this.startTime = startTime;
    this.endTime = endTime;
    this.distance = distance;
  }

  /**
   * The purpose is left null here, and it must be set before save or update, which call its
   * toString.
   */
  public TripModel(DateTime start, DateTime end, double distance) {
    this.startTime = start;
    this.endTime = end;
    this.distance = distance;

  }

  /**
   * @return the id
   */
  public int getId() {
    return id;
  }

  /**
   * @param purpose the purpose to setPurpose
   */
  public void setPurpose(TravelMode purpose) {
    this.purpose = purpose;
  }

  /**
   * @return the purpose
   */
  public TravelMode getPurpose() {
    return purpose;
  }

  /**
   * @return the startTime
   */
  public DateTime getStartTime() {
    return startTime;
  }

  /**
   * @return the endTime
   */
  public DateTime getEndTime() {
    return endTime;
  }

  /**
   * @return the distance
   */

  public double getDistance() {
    return distance;
  }

  /**
   * @param distance the distance to set
   */
  public void setDistance(double distance) {
    this.distance = distance;
  }

  /**
   * @return the description
   */
  public String getDescription() {
    // A null description is replaced by "" and kept, so this never returns null and saved rows
    // hold "" rather than NULL.
    if (description == null) {
      description = "";
    }
    return description;
  }

  /**
   * @param description the description to set
   */
  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * @return the startLocation
   */
  public LocationModel getStartLocation() {
    return startLocation;
  }

  /**
   * @param startLocation the startLocation to set
   */
  public void setStartLocation(LocationModel startLocation) {
    this.startLocation = startLocation;
  }

  /**
   * @return the endLocation
   */
  public LocationModel getEndLocation() {
    return endLocation;
  }

  /**
   * @param endLocation the endLocation to set
   */
  public void setEndLocation(LocationModel endLocation) {
    this.endLocation = endLocation;
  }

  /**
   * Start the trip at the current time.
   * 
   * @return boolean indicating whether a trip was started
   */

  public boolean start() {
    boolean ret_val = false;
    // A trip starts only once. Later calls change nothing and return false.
    if (startTime == null) {
      startTime = new DateTime();
      Log.d(TAG, "startTime=" + startTime.getMillis());
      ret_val = true;
    }

    return ret_val;
  }

  /**
   * @return boolean indicating whether a trip was stopped
   */
  public boolean stop() {
    boolean ret_val = false;
    // A trip can stop only after it has started, and only once.
    if (startTime != null && endTime == null) {
      endTime = new DateTime();
      Log.d(TAG, "endTime=" + endTime.getMillis());
      ret_val = true;

    }
    return ret_val;
  }


  @Override
  public String toString() {
    DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("MMM dd yyyy");
    DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("hh:mm a");

    String date = dateFormatter.print(startTime);
    String time = timeFormatter.print(startTime);

    // The distance is shown with one decimal place and labelled as miles, e.g. 12.345 prints as
    // "12.3 mi".
    return String.format("%s - %s - %.1f mi - %s", date, time, this.distance, this.purpose);
  };

}
