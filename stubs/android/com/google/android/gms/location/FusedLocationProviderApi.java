/*
 * Stand-in for Google Play services' FusedLocationProviderApi (play-services-location), written
 * from the app's callers. Fixes come from android.location.LocationManager: a request registers
 * one android LocationListener on the GPS and network providers that hands each fix to the app's
 * listener while its client stays connected. The request's interval is only a wish in the fused
 * API, so fixes are handed on as they come; the smallest displacement is kept.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderApi {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Map<LocationListener, android.location.LocationListener> registrations = new HashMap<>();

    public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        if (!client.hasConnectedApi(LocationServices.API)) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        // a new request for the same listener replaces the previous one
        removeLocationUpdates(client, listener);
        final LocationManager locationManager = locationManager(client);
        android.location.LocationListener fixes = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (client.isConnected()) {
                    listener.onLocationChanged(location);
                } else {
                    // a disconnected client gets no more fixes
                    locationManager.removeUpdates(this);
                    registrations.remove(listener, this);
                }
            }
        };
        List<String> available = locationManager.getAllProviders();
        for (String provider : PROVIDERS) {
            if (available.contains(provider)) {
                locationManager.requestLocationUpdates(provider, 0, request.smallestDisplacement, fixes, Looper.getMainLooper());
            }
        }
        registrations.put(listener, fixes);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener fixes = registrations.remove(listener);
        if (fixes != null) {
            locationManager(client).removeUpdates(fixes);
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
