/*
 * Plain mutable holder for the current trip: run state, travel mode, distance, start time and
 * duration. A new instance describes a stopped personal trip with zero distance, start time and
 * duration; no setter validates or links the fields.
 */
package com.velrabex.traxer;

public class MainModel {

    /**
     * Two run states; a new model starts as Stopped.
     */
    public enum RunState {Stopped, Started};

    private RunState runState = RunState.Stopped;
    private TravelMode travelMode = TravelMode.Personal;
    /**
     * Units are chosen by callers; the model neither converts nor accumulates the value.
     */
    private double distance = 0;
    private long tripStartRealTime = 0;

    private long tripDurationRealTime;

    public MainModel() {
        // Initializing a stopped trip
        setTripDurationRealTime(0);  // Initializes the duration to zero
    }

    public RunState getRunState() {
        return runState;
    }

    public void setRunState(RunState runState) {
        this.runState = runState;
    }

    public TravelMode getTravelMode() {
        return travelMode;
    }

    public void setTravelMode(TravelMode travelMode) {
        this.travelMode = travelMode;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public long getTripStartRealTime() {
        return tripStartRealTime;
    }

    public void setTripStartRealTime(long tripStartRealTime) {
        this.tripStartRealTime = tripStartRealTime;
    }

    public long getTripDurationRealTime() {
        return tripDurationRealTime;
    }

    public void setTripDurationRealTime(long tripDurationRealTime) {
        this.tripDurationRealTime = tripDurationRealTime;
    }
}
