// Stand-in for Google Play services' FusedLocationProviderApi: reads the phone's own position from
// Android's LocationManager (GPS and network providers), so a test sets it with Robolectric's
// ShadowLocationManager (setLastKnownLocation, simulateLocation).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderApi {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Map<LocationListener, List<android.location.LocationListener>> registered = new HashMap<>();

    /** The newest last known fix of the GPS and network providers, or null when there is none. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = locationManager(client);
        Location best = null;
        for (String provider : PROVIDERS) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission or no such provider
            }
        }
        return best;
    }

    /** Passes every update of the GPS and network providers on to the listener, on the main looper. */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        LocationManager manager = locationManager(client);
        removeLocationUpdates(client, listener);
        List<android.location.LocationListener> forwarders = new ArrayList<>();
        for (String provider : PROVIDERS) {
            android.location.LocationListener forwarder = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            try {
                manager.requestLocationUpdates(provider, request.getInterval(), 0f, forwarder, Looper.getMainLooper());
                forwarders.add(forwarder);
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission or no such provider
            }
        }
        registered.put(listener, forwarders);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        List<android.location.LocationListener> forwarders = registered.remove(listener);
        if (forwarders == null) {
            return;
        }
        LocationManager manager = locationManager(client);
        for (android.location.LocationListener forwarder : forwarders) {
            manager.removeUpdates(forwarder);
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
