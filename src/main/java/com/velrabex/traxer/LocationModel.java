/*
 * Holds a coordinate pair and a street address that is looked up on demand, where an empty address
 * means unresolved. resolveAddress requires network access and coordinates, and returns early if
 * an address is already known. Otherwise it asks a Geocoder for one result, joins that result's
 * address lines with ", " and removes a leading house number. getAddress turns a null address into
 * "", so callers never see null.
 */
package com.velrabex.traxer;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationModel {

    /**
     * The Geocoder always uses the US locale, whatever the device locale is.
     */
    private static final Locale locale = Locale.US;

    private Context context = null;
    private Double latitude = null;
    private Double longitude = null;
    /**
     * An empty string marks the address as unresolved; isAddressResolved tests exactly that.
     */
    private String address = "";

    private static final String TAG = "LocationModel";

    public LocationModel(Context context, double latitude, double longitude) {
        Log.d(TAG, "Created from location");
        this.context = context;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public LocationModel(Context context, double latitude, double longitude, String address) {
        this.context = context;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        if (this.address == null) {
            this.address = "";
        }
        return address;
    }

    public boolean isAddressResolved() {
        return !getAddress().isEmpty();
    }

    /**
     * Returns true when an address is present after the call, and false when offline, when a
     * coordinate is null, or when the geocoder gives no result.
     */
    public boolean resolveAddress() {
        Log.d(TAG, "resolveAddress()");

        if (isOnline() == false) {
            Log.d(TAG, "Address not resolved: no net access");
            return false;
        }

        if ((latitude == null) || (longitude == null)) {
            Log.d(TAG, "Address not resolved: coordinates are null");
            return false;
        }

        if (!getAddress().isEmpty()) {
            Log.d(TAG, "Address already resolved");
            return true;
        }

        // Use a geocoder to resolve the address
        Geocoder gc = new Geocoder(context, locale);
        // Starting from an empty list keeps the size check valid when getFromLocation throws
        // IOException.
        List<Address> addresses = new ArrayList<>();
        try {
            addresses = gc.getFromLocation(latitude, longitude, 1);
        } catch (IOException e) {
            Log.d(TAG, "Caught IOException: " + e.toString());
        }
        // At most one result is requested, so only a size of 1 counts; an empty result leaves the
        // address unresolved.
        if (addresses.size() == 1) {
            // Was able to get an address, use it as the resolved address
            String resolvedAddress = "";
            boolean done = false;
            int field = 0;
            // getAddressLine returns null past the last line, which ends the loop; e.g. lines "12
            // Main St" and "Springfield" join to "12 Main St, Springfield", then strip to "Main
            // St, Springfield".
            while(!done) {
                String addressLine = addresses.get(0).getAddressLine(field);
                if (addressLine == null) {
                    done = true;
                } else {
                    if (!resolvedAddress.isEmpty()) {
                        resolvedAddress += ", ";
                    }
                    resolvedAddress += addressLine;
                    ++field;
                }
            }
            // If the address begins with an number strip it off
            resolvedAddress = stripAddressNumbers(resolvedAddress);
            address = resolvedAddress;
            Log.d(TAG, "Address resolved: " + address);
            return true;
        }
        Log.d(TAG, "Address not resolved: Geocoder failed");
        return false;
    }

    /**
     * Tests only the text before the first space, removing it when it holds only digits and
     * hyphens: "12-14 Main St" becomes "Main St", while "12B Main St" or text with no space stays
     * unchanged.
     */
    public String stripAddressNumbers(String address) {
        String newAddress = address;
        if (address.contains(" ")) {
            String firstSection = address.substring(0, address.indexOf(" "));
            if (firstSection.matches("[0-9-]+")) {
                if (address.length() >= address.indexOf("") + 1) {
                    newAddress = address.substring(address.indexOf(" ") + 1);
                }
            }
        }
        return newAddress;
    }

    /**
     * True only when there is an active network that reports itself connected.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }
}
