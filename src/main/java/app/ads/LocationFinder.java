/*
 * Delivers one device location to a ResultCallback, preferring an already known fix. After
 * checking permissions, it compares the network and GPS last-known fixes against the best fix this
 * instance holds. It reports that fix at once, or, when there is none, asks each enabled provider
 * for a single update on the main looper. OnceLocationCallback passes on only the first result, so
 * later updates are dropped. If no provider is enabled and no fix is held, the callback is never
 * invoked.
 */
package app.ads;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

public class LocationFinder {

    /**
     * Best fix this instance has seen, kept across calls. Both last-known lookups and update
     * listeners replace it.
     */
    private Location lastLocation;

    public void requestLocation(Context ctx, final ResultCallback<Location> cb) {
        final OnceLocationCallback callback = new OnceLocationCallback(cb);
        // Either the fine or the coarse permission is enough; only with neither is null reported.
        if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            callback.onResult(null);
            return;
        }
        LocationManager locationManager = (LocationManager) ctx.getSystemService(
                Context.LOCATION_SERVICE);
        if (locationManager == null) {
            callback.onResult(null);
            return;
        }

        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            Location l = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (l != null && isBetterLocation(l, lastLocation)) {
                lastLocation = l;
            }
        }

        // The GPS fix is checked after the network fix and replaces it only if isBetterLocation
        // says so.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Location l = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (l != null && isBetterLocation(l, lastLocation)) {
                lastLocation = l;
            }
        }

        // Both providers may be asked; whichever better fix arrives first reaches the caller
        // through the once-only wrapper.
        if (lastLocation == null) {
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                requestLocationUpdate(locationManager, LocationManager.NETWORK_PROVIDER, callback);
            }
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                requestLocationUpdate(locationManager, LocationManager.GPS_PROVIDER, callback);
            }
        } else {
            callback.onResult(lastLocation);
        }
    }

    /**
     * The permission check is done in requestLocation, which is the only caller.
     */
    @SuppressLint("MissingPermission")
    private void requestLocationUpdate(final LocationManager locationManager, String provider,
            OnceLocationCallback callback) {
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (location == null) {
                    return;
                }
                // A fix that is not better than lastLocation is not reported, and the listener is
                // still removed below.
                if (isBetterLocation(location, lastLocation)) {
                    lastLocation = location;
                    if (callback != null) {
                        callback.onResult(location);
                    }
                }
                final LocationListener self = this;
                // Removal of the listener is posted through Util.post instead of being done inside
                // its own callback.
                Util.post(new Runnable() {
                    @Override
                    public void run() {
                        locationManager.removeUpdates(self);
                    }
                });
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
        };
        locationManager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
    }

    /**
     * No previous fix counts as better. With the same provider, a fix wins if its time is equal or
     * newer. With different providers, a fix more than 2 minutes (120000 ms) newer wins and one
     * more than 2 minutes older loses. Otherwise the smaller accuracy radius wins: for a fix 30 s
     * newer with accuracy 50 m against 10 m, the delta is 40, so it loses.
     */
    private boolean isBetterLocation(Location check, Location last) {
        if (last == null) {
            return true;
        }
        long timeDelta = check.getTime() - last.getTime();
        if (isSameProvider(check.getProvider(), last.getProvider())) {
            return timeDelta >= 0;
        } else {
            if (timeDelta > 60 * 1000 * 2) {
                return true;
            }
            if (timeDelta < -1 * 60 * 1000 * 2) {
                return false;
            }
            float accuracyDelta = check.getAccuracy() - last.getAccuracy();
            return accuracyDelta < 0.0;
        }
    }

    /**
     * Null-aware comparison in which two null providers count as the same.
     */
    private boolean isSameProvider(String newProvider, String oldProvider) {
        if (newProvider == null) {
            return oldProvider == null;
        }
        return newProvider.equals(oldProvider);
    }

    /**
     * Clears the delegate after the first result, so every later onResult call is ignored.
     */
    static private class OnceLocationCallback implements ResultCallback<Location> {

        ResultCallback<Location> delegate;

        OnceLocationCallback(ResultCallback<Location> callback) {
            delegate = callback;
        }

        @Override
        public void onResult(Location result) {
            if (delegate != null) {
                delegate.onResult(result);
                delegate = null;
            }
        }
    }
}
