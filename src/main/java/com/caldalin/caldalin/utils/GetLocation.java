/*
 * Reads the device's last known position as a latitude, longitude list, trying the network, GPS
 * and passive providers in that order and stopping at the first that has a fix. Each provider
 * tried is briefly registered for updates with this object as listener, and updates are removed
 * before the method returns, so no new fix is waited for. The listener callbacks do nothing.
 */
package com.caldalin.caldalin.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class GetLocation implements LocationListener {

    Context context;

    public GetLocation(Context context) {
        this.context = context;
    }

    /**
     * Returns two elements, latitude then longitude, or an empty list when no provider is enabled,
     * none has a cached fix, or a provider call throws.
     */
    public List<Double> Location(){
        List<Double> local = new ArrayList<>();

        LocationManager locationManager = null;

        Location location = null;

        try{
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            boolean isPassiveEnabled = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);

            // With no provider enabled nothing is requested and location stays null.
            if (!isGPSEnabled && !isNetworkEnabled && !isPassiveEnabled) {

            } else {
                // First get location from Network Provider
                if (isNetworkEnabled) {
                    // Asks for updates at most every 5000 ms or 100 m; since the listener ignores
                    // them and they are removed below, the request lasts only for this call.
                    // requestLocationUpdates uses the calling thread's Looper and throws on a
                    // thread without one, which the catch turns into an empty result.
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            5000,
                            100, this);

                    if (locationManager != null) {
                        location = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                }

                // if GPS Enabled get lat/long using GPS Services
                if (isGPSEnabled && location == null) {
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            5000,
                            100, this);

                    if (locationManager != null) {
                        location = locationManager
                                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }
                }

                if (isPassiveEnabled && location == null) {
                    locationManager.requestLocationUpdates(
                            LocationManager.PASSIVE_PROVIDER,
                            5000,
                            100, this);

                    if (locationManager != null) {
                        location = locationManager
                                .getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                    }
                }
            }
        }catch (Exception ex){
            // Any exception, such as a SecurityException when location permission is missing, is
            // printed and the result is built from whatever location was found.
            ex.printStackTrace();
        }

        try{
            if (location != null) {

                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                local.add(latitude);
                local.add(longitude);
            }
            // Unregisters this listener from every provider; if the first block threw before
            // locationManager was set, it is null here and the exception is swallowed.
            locationManager.removeUpdates(this);
        }catch (Exception ex){
            // failures here (e.g. no location service) are ignored
        }

        return local;
    }

    /**
     * Fixes delivered here are discarded; Location() reads only cached fixes.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }
}
