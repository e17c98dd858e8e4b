package com.velrabex.traxer;

import android.location.Location;

/**
 * Strategy for the distance between two location fixes, given either in kilometers or in miles.
 */
public interface DistanceCalculator {
    /**
     * Calculate the distance in kilometers between the two given locations
     * @return  The distance in kilometers between the two given locations
     */
    public double calculateDistanceKilometers(Location firstLocation, Location secondLocation);

    /**
     * Calculate the distance in miles between the two given locations
     * @return  The distance in miles between the two given locations
     */
    public double calculateDistanceMiles(Location firstLocation, Location secondLocation);
}
