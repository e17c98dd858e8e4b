/*
 * Receives the running trip distance in miles and the latest fix's coordinates.
 */
package com.velrabex.traxer;

public interface DistanceListener {
    void onDistanceUpdate(double distanceMiles, double latitude, double longitude);
}
