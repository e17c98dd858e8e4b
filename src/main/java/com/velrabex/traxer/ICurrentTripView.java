package com.velrabex.traxer;

import android.app.Activity;

/**
 * View contract that the presenter drives. Start times are in the SystemClock.elapsedRealtime()
 * frame, and distances are in miles. setTrialModeActive only shows or hides the upgrade button.
 * setTripDescription selects an entry that must already be in the view's list.
 */
public interface ICurrentTripView {

    /**
     * Get the activity associated with the view
     *
     * @return Activity Activity associated with the view
     */
    Activity getActivity();

    /**
     * Sets the trip run state to Started and starts the timer. The timer duration
     * begins from startTime in the base time frame of SystemClock.elapsedRealtime().
     *
     * @param startTime    The start time of the trip
     */
    void setRunStateStarted(final long startTime);

    /**
     * Sets the trip run state to Stopped and stops the timer, which then shows the given
     * duration.
     *
     * @param duration    The duration of the stopped trip
     */
    void setRunStateStopped(final long duration);

    /**
     * Sets the travel mode to Personal
     */
    void setTravelModePersonal();

    /**
     * Sets the travel mode to Business
     */
    void setTravelModeBusiness();

    /**
     * Updates the distance shown on the view
     *
     * @param miles    The distance in miles
     */
    void updateDistance(final double miles);

    /**
     * Sets the trip description selector to be the given description.
     *
     * @param description    The description of the trip
     */
    void setTripDescription(final String description);

    /**
     * Sets the visibility of the upgrade button
     *
     * @param value True makes the upgrade button visible
     */
    void setTrialModeActive(boolean value);
}
