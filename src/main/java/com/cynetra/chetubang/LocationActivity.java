/*
 * Base activity that records the device location. onCreate picks the newest last-known fix from
 * the GPS and network providers, saves it, and asks each present provider for one fresh update.
 * Every fix, cached or new, goes through saveLocation. saveLocation builds a location entity on a
 * background thread, adds address parts from Geocoder when it can, and writes it as JSON.
 * onDestroy removes the listener so pending single updates stop.
 */
package com.cynetra.chetubang;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.cynetra.chetubang.util.JsonUtils;

import java.io.IOException;
import java.util.List;

/**
 * 定位：取GPS和网络的最近位置并请求一次新位置，用Geocoder解析地址，
 * 保存到默认SharedPreferences的"location"中（GlobalData.getLocationCache()读取）
 */
public abstract class LocationActivity extends BaseActivity {

    private LocationManager mLocationManager;

    /**
     * Only onLocationChanged acts; status and enable changes are ignored, so a provider that never
     * reports just adds nothing.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            saveLocation(location);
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Providers the device does not have are skipped by the contains check below.
        List<String> providers = mLocationManager.getAllProviders();
        Location lastLocation = null;
        // The newest fix wins by timestamp whatever the loop order: a GPS fix at time 1000 and a
        // network fix at 2000 keep the network fix.
        for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
            if (providers.contains(provider)) {
                Location location = mLocationManager.getLastKnownLocation(provider);
                if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
                    lastLocation = location;
                }
                // A null looper makes the callback run on the calling thread's looper, here the
                // main thread.
                mLocationManager.requestSingleUpdate(provider, mLocationListener, null);
            }
        }
        // With no cached fix nothing is saved until a fresh update arrives.
        if (lastLocation != null) {
            saveLocation(lastLocation);
        }
    }

    /**
     * 在后台按顺序解析地址并保存
     */
    private void saveLocation(final Location location) {
        // The application context keeps the background task from holding on to the activity.
        final Context context = getApplicationContext();
        // AsyncTask.execute uses the serial executor, so saves run one at a time in the order they
        // were submitted and the last fix overwrites earlier ones.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                com.cynetra.chetubang.entity.Location cache = new com.cynetra.chetubang.entity.Location();
                cache.setLatitude(location.getLatitude());
                cache.setLongitude(location.getLongitude());
                try {
                    // Asks for at most one address. On IOException only the coordinates are
                    // stored.
                    List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        cache.setProvince(address.getAdminArea());
                        cache.setCity(address.getLocality());
                        cache.setDistrict(address.getSubLocality());
                        cache.setStreet(address.getThoroughfare());
                        // Any of these address parts may be null for a given place and is stored
                        // as such.
                        cache.setAddrstr(address.getAddressLine(0));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // commit writes synchronously, which does not block the UI because this runs on
                // the background thread.
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putString("location", JsonUtils.toJson(cache)).commit();
            }
        });
    }

    @Override
    protected void onDestroy() {
        mLocationManager.removeUpdates(mLocationListener);
        super.onDestroy();
    }
}
