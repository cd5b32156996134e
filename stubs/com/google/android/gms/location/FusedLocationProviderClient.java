// Stands in for Google Play services' FusedLocationProviderClient (com.google.android.gms.location,
// in play-services-location, which needs the Play services app): hands on to the platform
// android.location.LocationManager (GPS and network providers). A last known fix, if any, is
// handed on at once, as the fused provider hands on a recent fix.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Unlike the fused provider, which takes interval as the wanted update rate, this stub ignores
 * interval and passes fastestInterval to the platform as the minimum time between updates, with no
 * minimum distance.
 */
public class FusedLocationProviderClient {

    private final Map<LocationCallback, LocationListener> listeners = new IdentityHashMap<>();

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /** Needs the location permission, as the platform does (SecurityException otherwise). */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        final LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
            }
        };
        synchronized (listeners) {
            listeners.put(callback, listener);
        }
        Looper target = looper != null ? looper : Looper.myLooper();
        Location last = null;
        for (String provider : request.providers()) {
            if (!manager.getAllProviders().contains(provider)) continue;
            manager.requestLocationUpdates(provider, request.fastestInterval, 0f, listener, target);
            Location known = manager.isProviderEnabled(provider) ? manager.getLastKnownLocation(provider) : null;
            if (known != null && (last == null || known.getTime() > last.getTime())) last = known;
        }
        if (last != null) {
            final Location fix = last;
            new Handler(target).post(new Runnable() {
                @Override
                public void run() {
                    boolean active;
                    synchronized (listeners) {
                        active = listeners.get(callback) == listener;
                    }
                    if (active) listener.onLocationChanged(fix);
                }
            });
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener;
        synchronized (listeners) {
            listener = listeners.remove(callback);
        }
        if (listener != null) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}
