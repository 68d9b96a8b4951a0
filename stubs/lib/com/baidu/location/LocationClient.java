// Stand-in for the Baidu location SDK (com.baidu.location), written from the app's callers: takes
// the fix from Android's LocationManager (the newest last known location of any provider, then
// updates of an enabled provider: one, or one per scan span), adds address and city from Android's
// Geocoder when asked (none when there is no geocoder or no result) and hands each fix to the
// registered listeners on the main thread; null when no provider can give a fix.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Start reads the last known fix of every enabled provider and keeps the newest, and it subscribes
 * to the first enabled provider that is not the passive one only when there is no such fix or the
 * scan span is at least 1000 ms. Each fix is geocoded on a new thread and posted to the listeners,
 * but only if the client is still started when the post runs.
 */
public class LocationClient {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (option.scanSpan < 1000) {
                stopUpdates();
            }
            deliver(location);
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

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        String enabledProvider = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
                if (enabledProvider == null && !LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    enabledProvider = provider;
                }
            }
            if (enabledProvider != null && (best == null || option.scanSpan >= 1000)) {
                manager.requestLocationUpdates(enabledProvider, Math.max(option.scanSpan, 0), 0,
                        updates, Looper.getMainLooper());
            }
        } catch (SecurityException | IllegalArgumentException e) {
            enabledProvider = null;
        }
        if (best != null || enabledProvider == null) {
            deliver(best);
        }
    }

    public void stop() {
        started = false;
        stopUpdates();
    }

    private void stopUpdates() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(updates);
    }

    private void deliver(final Location location) {
        final boolean needAddress = option.needAddress;
        new Thread(() -> {
            final BDLocation fix = location == null ? null : toFix(location, needAddress);
            mainHandler.post(() -> {
                if (!started) {
                    return;
                }
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(fix);
                }
            });
        }, "LocationClient").start();
    }

    private BDLocation toFix(Location location, boolean needAddress) {
        String addrStr = null;
        String city = null;
        if (needAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address address = found.get(0);
                    StringBuilder text = new StringBuilder();
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        text.append(address.getAddressLine(i));
                    }
                    addrStr = text.toString();
                    city = address.getLocality() != null ? address.getLocality() : address.getAdminArea();
                }
            } catch (Exception e) {
                // no geocoder service or no answer: the fix goes out without an address
            }
        }
        // Latitude and longitude go out as Android reports them, not converted into the coordinate
        // type that the Baidu SDK returns.
        return new BDLocation(location.getLatitude(), location.getLongitude(), location.getAccuracy(),
                addrStr, city);
    }
}
