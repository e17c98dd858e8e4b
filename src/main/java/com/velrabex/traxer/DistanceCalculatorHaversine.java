package com.velrabex.traxer;

import android.location.Location;

/**
 * Haversine great-circle distance on a sphere with the equatorial radius. Altitude is ignored.
 */
public class DistanceCalculatorHaversine implements DistanceCalculator {

    /**
     * 10 km converts to 6.21371 miles.
     */
    private final double milesPerKilometer = 0.621371;

    public DistanceCalculatorHaversine() {
    }

    /**
     * Calculate the distance in kilometers between the two given locations
     *
     * @return The distance in kilometers between the two given locations
     */
    @Override
    public double calculateDistanceKilometers(Location firstLocation, Location secondLocation) {
        // This is pi / 180.
        final double degreesToRadiansConversion = 0.017453292519943295;
        final double segmentLatitude1 = firstLocation.getLatitude();
        final double segmentLatitude2 = secondLocation.getLatitude();
        final double segmentLongitude1 = firstLocation.getLongitude();
        final double segmentLongitude2 = secondLocation.getLongitude();
        final double longitudeDelta = (segmentLongitude2 - segmentLongitude1) * degreesToRadiansConversion;
        final double latitudeDelta = (segmentLatitude2 - segmentLatitude1) * degreesToRadiansConversion;
        final double equatorialRadius = 6378.137;
        double aCalc = haversine(latitudeDelta) +
                Math.cos(segmentLatitude1 * degreesToRadiansConversion) *
                        Math.cos(segmentLatitude2 * degreesToRadiansConversion) * haversine(longitudeDelta);
        // cCalc is the central angle in radians. One degree of latitude gives about 0.017453,
        // times 6378.137 is about 111.32 km.
        double cCalc = 2 * Math.atan2(Math.sqrt(aCalc), Math.sqrt(1 - aCalc));
        return equatorialRadius * cCalc;
    }

    /**
     * Calculate the distance in miles between the two given locations
     *
     * @return The distance in miles between the two given locations
     */
    @Override
    public double calculateDistanceMiles(Location firstLocation, Location secondLocation) {
        final double distanceKm = calculateDistanceKilometers(firstLocation, secondLocation);
        return distanceKm * milesPerKilometer;
    }

    /**
     * Computes sin²(x / 2), the haversine of x.
     */
    private double haversine(double value) {
        return Math.pow(Math.sin(value / 2), 2);
    }
}
