package com.velrabex.traxer;

/**
 * Interface for viewing a trip log
 */
public interface ITripLogView {
    /**
     * Called when a trip is added to the trip log. This is used to update the view.
     */
    public void tripAddedToLog(TripModel trip);
}
