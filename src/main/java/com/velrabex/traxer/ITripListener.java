/*
 * Callbacks for starting and stopping a trip, taking no arguments.
 */
package com.velrabex.traxer;

public interface ITripListener {
    public void startTrip();
    public void stopTrip();
}
