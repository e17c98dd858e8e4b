/*
 * Turns GPS fixes into a running trip distance. Each fix after the first adds the miles between it
 * and the previous fix, computed by the supplied DistanceCalculator. The total and that fix's
 * coordinates then go to the single registered DistanceListener. start resets the total and
 * subscribes to updates; stop unsubscribes and returns the total.
 */
package com.velrabex.traxer;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public class DistanceUpdater implements LocationListener {

    private Context context;
    LocationManager locationManager;
    String provider;

    private DistanceCalculator distanceCalculator;
    private DistanceListener distanceListener;
    private double totalDistanceMiles;
    private Location previousLocation;

    public DistanceUpdater(Context context, DistanceCalculator distanceCalculator) {
        this.context = context;
        this.distanceCalculator = distanceCalculator;
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerListener(DistanceListener listener) {
        this.distanceListener = listener;
    }

    public void unRegisterListener(DistanceListener listener) {
        // Clears whichever listener is set; the argument is not compared.
        this.distanceListener = null;
    }

    public void start() {
        // Each start begins a new total at zero, counted from the new trip's own first fix.
        totalDistanceMiles = 0;
        previousLocation = null;
        // Uses GPS only, with updates at most about every 1000 ms and no minimum distance.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
    }

    public double stop() {
        locationManager.removeUpdates(this);
        return totalDistanceMiles;
    }

    /********* Listener implementation ***********/

    @Override
    public void onLocationChanged(Location location) {
        // The first fix after start only becomes the baseline; fixes A, B, C give d(A,B) + d(B,C).
        if (previousLocation != null) {
            totalDistanceMiles += distanceCalculator.calculateDistanceMiles(previousLocation, location);
        }
        previousLocation = location;

        if (distanceListener != null) {
            // Sent on every fix, including the first one, when the total is still 0.
            distanceListener.onDistanceUpdate(totalDistanceMiles, location.getLatitude(), location.getLongitude());
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {
        Log.d("DistanceCalculator", "Enabled provider "+s);
    }

    @Override
    public void onProviderDisabled(String s) {
        Log.d("DistanceCalculator", "Disabled provider "+s);
    }
}
