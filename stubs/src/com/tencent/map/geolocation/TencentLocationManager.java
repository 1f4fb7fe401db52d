package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the Tencent location SDK's TencentLocationManager (com.tencent.map.geolocation). No
 * registry serves that SDK. The position is the device's newest last-known fix from the platform
 * LocationManager; the places delivered with it are computed around that position: eight points on
 * a ring of PLACE_DISTANCE metres, one for each compass direction, named by direction and distance
 * and addressed by their coordinates. The city is the platform Geocoder's locality for the fix, or
 * "" when it has none. Fixes are delivered on the main thread, at once and then every interval of
 * the request, until removeUpdates.
 */
public final class TencentLocationManager {

    static final int PLACE_DISTANCE = 200;
    private static final String[] DIRECTIONS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
    private static final double EARTH_RADIUS = 6371000.0;

    private static TencentLocationManager sInstance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<TencentLocationListener, Runnable> updates = new HashMap<TencentLocationListener, Runnable>();

    private TencentLocationManager(Context context) {
        this.context = context;
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TencentLocationManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Positions are passed on in the system the platform gives them; the stand-in converts none.
     */
    public void setCoordinateType(int coordinateType) {
    }

    public int requestLocationUpdates(final TencentLocationRequest request, final TencentLocationListener listener) {
        removeUpdates(listener);
        Runnable update = new Runnable() {
            @Override
            public void run() {
                deliver(request, listener);
                handler.postDelayed(this, request.interval);
            }
        };
        updates.put(listener, update);
        handler.post(update);
        // Always 0 in this stub; the Tencent location SDK returns a nonzero code when it cannot
        // register, for example with a bad key.
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        Runnable update = updates.remove(listener);
        if (update != null) {
            handler.removeCallbacks(update);
        }
    }

    private void deliver(TencentLocationRequest request, TencentLocationListener listener) {
        Location fix = newestFix();
        if (fix == null) {
            listener.onLocationChanged(null, TencentLocation.ERROR_UNKNOWN, "no position");
            return;
        }
        List<TencentPoi> places = new ArrayList<TencentPoi>();
        if (request.requestLevel == TencentLocationRequest.REQUEST_LEVEL_POI) {
            double lat = Math.toRadians(fix.getLatitude());
            for (int i = 0; i < DIRECTIONS.length; i++) {
                double bearing = Math.toRadians(45 * i);
                double placeLat = fix.getLatitude() + Math.toDegrees(PLACE_DISTANCE * Math.cos(bearing) / EARTH_RADIUS);
                double placeLng = fix.getLongitude()
                        + Math.toDegrees(PLACE_DISTANCE * Math.sin(bearing) / (EARTH_RADIUS * Math.cos(lat)));
                places.add(new TencentPoi(String.format(Locale.US, "%s %d m", DIRECTIONS[i], PLACE_DISTANCE),
                        String.format(Locale.US, "%.5f, %.5f", placeLat, placeLng), placeLat, placeLng));
            }
        }
        listener.onLocationChanged(new TencentLocation(cityOf(fix), places), TencentLocation.ERROR_OK, "OK");
    }

    private Location newestFix() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        if (lm == null) {
            return null;
        }
        for (String provider : lm.getProviders(true)) {
            try {
                Location fix = lm.getLastKnownLocation(provider);
                if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                    newest = fix;
                }
            } catch (SecurityException e) {
                // no permission for this provider
            }
        }
        return newest;
    }

    private String cityOf(Location fix) {
        try {
            if (Geocoder.isPresent()) {
                List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty() && found.get(0).getLocality() != null) {
                    return found.get(0).getLocality();
                }
            }
        } catch (Exception e) {
            // no geocoder service: the city stays unknown
        }
        return "";
    }
}
