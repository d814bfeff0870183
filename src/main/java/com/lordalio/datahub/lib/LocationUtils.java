/*
 * Keeps the latest device location in static fields and returns it while it is at most ten whole
 * minutes old. getLastKnownLocationCached falls back to getLastKnownLocation, which checks
 * location permission, reads each enabled provider's last fix, keeps the one with the smallest
 * accuracy radius and refreshes the cache. The WithoutAcquiring variant returns null instead of
 * querying. isLocationEnabled reports whether GPS or network is on, and getAddressFromLocation
 * turns a fix into one or two address lines.
 */
package com.lordalio.datahub.lib;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.lordalio.datahub.core.AppContext;
import com.lordalio.datahub.managers.PermissionManager.PermissionManager;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationUtils {

    /**
     * Written only by getLastKnownLocation, which stores its result even when it is null, so a
     * failed query clears an earlier fix.
     */
    private static Location lastKnownLocation;
    /**
     * Set only when a non-null location is cached, so the cache checks can read it whenever
     * lastKnownLocation is non-null.
     */
    private static Date lastQueryTime;

    // The minimum distance to change Updates in meters
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 1;

    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minute

    public static Location getLastKnownLocationCached() {
        if (lastKnownLocation != null) {
            Date now = new Date();
            int tenMinutes = 10;
            // Both times are cut to whole minutes before subtracting, so the age can be off by up
            // to a minute: a query at 59,999 ms and a call at 600,000 ms give minute 0 and minute
            // 10, a difference of 10, and the cached fix is returned after about nine minutes.
            int minutesAgo = (int) ((now.getTime() / 60000) - (lastQueryTime.getTime() / 60000));
            if (minutesAgo <= tenMinutes) {
                return lastKnownLocation;
            }
        }

        return LocationUtils.getLastKnownLocation();
    }

    public static Location getLastKnownLocationCachedWithoutAcquiring() {
        if (lastKnownLocation != null) {
            Date now = new Date();
            int tenMinutes = 10;
            int minutesAgo = (int) ((now.getTime() / 60000) - (lastQueryTime.getTime() / 60000));
            if (minutesAgo <= tenMinutes) {
                return lastKnownLocation;
            }
        }

        // Unlike getLastKnownLocationCached, a missing or stale cache never starts a provider
        // query here.
        return null;
    }

    // Gets the most accurate last known location over all enabled providers
    public static Location getLastKnownLocation() {

        // Without permission the cache is left as it was and no listener is registered.
        if(!PermissionManager.hasLocationPermissionGranted())
            return null;

        Location location = null;
        LocationManager locationManager = (LocationManager) AppContext.getLoadedInstance().getSystemService(Context.LOCATION_SERVICE);

        List<String> providers = locationManager.getProviders(true);

        // The listener unregisters itself on its first location or status callback, and a
        // SecurityException from that removal is ignored.
        LocationListener locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Called when a new location is found.
                try {
                    locationManager.removeUpdates(this);
                } catch (SecurityException e) {
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                try {
                    locationManager.removeUpdates(this);
                } catch (SecurityException e) {
                }
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };

        try {
            for (String provider : providers) {
                // Each enabled provider gets the same listener, with a one-minute and one-meter
                // update threshold, before its last known fix is read.
                locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
                Location providerLocation = locationManager.getLastKnownLocation(provider);

                if (providerLocation == null) {
                    continue;
                }
                // Accuracy is an estimated radius in meters, so the smaller value wins: a 5 m GPS
                // fix replaces a 30 m network fix, and the first non-null fix is taken as it is.
                if (location == null || providerLocation.getAccuracy() < location.getAccuracy()) {
                    location = providerLocation;
                }
            }

            // When no provider has a fix, the listener stays registered until one of its own
            // callbacks removes it.
            if (location != null) {
                locationManager.removeUpdates(locationListener);
            }
        } catch (SecurityException e) {
        }
        lastKnownLocation = location;
        if (location != null) {
            lastQueryTime = new Date();
        }

        return location;
    }

    public static boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) AppContext.getLoadedInstance().getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsEnabled = false;
        boolean isNetworkEnabled = false;

            // getting GPS status
            isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        return isGpsEnabled || isNetworkEnabled;
    }

    public static String getAddressFromLocation(Location location){
        Context context = AppContext.getLoadedInstance();
        Geocoder geocoder  = new Geocoder(context, Locale.getDefault());
        List<Address> addresses = null;
        try {
            // Asks for at most one result. An IOException from the geocoder or an
            // IllegalArgumentException for out-of-range coordinates leaves addresses null, and the
            // method then returns null.
            addresses = geocoder.getFromLocation(location.getLatitude(),location.getLongitude(),1);
        } catch (IOException ioe){

        } catch (IllegalArgumentException iae){

        }
        if(addresses == null || addresses.size() == 0)
            return null;

        Address address = addresses.get(0);
        String result = address.getAddressLine(0);

        // getMaxAddressLineIndex is the highest line index, so the second line is appended only
        // when there are at least three lines; with exactly two lines, only the first is returned.
        if(address.getMaxAddressLineIndex() > 1)
            result +=", " + address.getAddressLine(1);

        return result;
    }

    private void requestLocationUpdates(LocationManager manager, String provider) {
    }
}
