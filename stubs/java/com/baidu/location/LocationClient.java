package com.baidu.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Baidu's location client (a device service: not rebuilt): it hands on to Android's
 * last known location, and reports none when the device has none.
 */
public class LocationClient {
    private final Context context;
    private LocationClientOption option = new LocationClientOption();
    private BDAbstractLocationListener listener;
    private boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        this.listener = listener;
    }

    @SuppressLint("MissingPermission")
    public void start() {
        started = true;
        Location last = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // One cached Android fix per start: the scan span never repeats it, and the
            // coordinates stay as Android gives them rather than in the coordinate type that was
            // set.
            last = manager.getLastKnownLocation(option.openGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException ignored) {
            // no permission: no location
        }
        // A network fix is also typed as GPS here, where Baidu's client gives network results
        // their own type.
        final BDLocation location = last == null
                ? new BDLocation(0, 0, BDLocation.TypeCriteriaException)
                : new BDLocation(last.getLatitude(), last.getLongitude(), BDLocation.TypeGpsLocation);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (started && listener != null) {
                listener.onReceiveLocation(location);
            }
        });
    }

    public void stop() {
        started = false;
    }
}
