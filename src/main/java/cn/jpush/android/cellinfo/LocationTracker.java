/*
 * Tracks the device position through the platform LocationManager and keeps the latest fix as
 * latitude, longitude, a fix time and a formatted text. startUpdates picks the best enabled
 * provider and seeds the state from that provider's last known location through updateLocation. It
 * then registers locationListener for further fixes, and stopUpdates unregisters that same
 * listener. Provider and service names and the text format come from the strings table built in
 * the static initializer, which class initialization completes before any instance method runs.
 */
package cn.jpush.android.cellinfo;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import cn.jpush.android.util.Logger;

public final class LocationTracker {
    /**
     * Wall-clock milliseconds of the last accepted fix; it stays 0 until updateLocation first
     * receives a non-null location.
     */
    private long lastFixTime;
    public double latitude;
    public double longitude;
    private String locationText;
    /**
     * Created once in the constructor and final, so removeUpdates in stopUpdates receives the same
     * instance that requestLocationUpdates registered.
     */
    private final LocationListener locationListener;
    private LocationManager locationManager;
    private Location lastLocation;
    private Context context;

    /**
     * Copies the coordinates and the current time from the fix, then formats strings[2] with
     * latitude, longitude, altitude, bearing and accuracy in that order. A null location, or any
     * exception while reading or formatting, leaves locationText empty; after an exception the
     * coordinates and time may already hold the new values.
     */
    final void updateLocation(Location location) {
        if (location != null) try {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            lastFixTime = System.currentTimeMillis();
            locationText = String.format(strings[2], new Object[]{
                    Double.valueOf(latitude), Double.valueOf(longitude), Double.valueOf(location.getAltitude()), Float.valueOf(location.getBearing()), Float.valueOf(location.getAccuracy())
            });
            return;
        } catch (Exception exception) {
            exception.getMessage();
            Logger.warn();
        }
        locationText = "";
    }

    public final boolean isProviderEnabled() {
        return locationManager.isProviderEnabled(strings[0]);
    }

    public final void startUpdates() {
        Criteria criteria = new Criteria();
        // Accuracy 1 and power requirement 1 are the Criteria constants ACCURACY_FINE and
        // POWER_LOW; cost is allowed, and altitude and bearing are not required.
        criteria.setAccuracy(1);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(1);
        // The second argument true limits the choice to providers that are currently enabled.
        String s = locationManager.getBestProvider(criteria, true);
        // No provider is enabled: there is nothing to start.
        if (s == null) {
            return;
        }
        // Seeding from the cached fix lets getLocationText return a value before the first
        // callback arrives; a null cached fix leaves the previous state untouched.
        lastLocation = locationManager.getLastKnownLocation(s);
        if (lastLocation != null) {
            updateLocation(lastLocation);
        }
        // Updates are requested at most every 2000 ms and only after the device moves at least 10
        // metres, and they are delivered to locationListener.
        locationManager.requestLocationUpdates(s, 2000L, 10F, locationListener);
    }

    public final void stopUpdates() {
        locationManager.removeUpdates(locationListener);
    }

    public final String getLocationText() {
        return locationText;
    }

    public final long getLastFixTime() {
        return lastFixTime;
    }

    public LocationTracker(Context context1) {
        locationListener = new LocationUpdateListener(this);
        context = context1;
        // The system service name is read from strings[1], which the static initializer has
        // already filled when the constructor runs.
        locationManager = (LocationManager) context.getSystemService(strings[1]);
    }

    private static final String strings[];

    // 解密字符串表
    static {
        // Builds the three-entry strings table. The inner loop XORs one char per pass with a key
        // picked by its index mod 5; for example, index 7 gives 7 % 5 = 2 and key 33. When pos
        // reaches length, the result is interned and stored. stage walks -1, 0, 1, filling slots
        // 0, 1 and 2 in turn, and the table is published to strings only after slot 2 is set.
        String[] table = new String[3];
        String encoded = "";
        int stage = -1;
        String[] result = table;
        int slot = 0;
        outer:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int ready;
            if (length <= 1) {
                pos = 0;
                ready = 0;
            } else {
                pos = 0;
                ready = 1;
            }
            while (true) {
                if (ready == 0) {
                    int keyIndex = pos;
                    char[] target = chars;
                    while (true) {
                        char ch = target[pos];
                        int key;
                        switch (keyIndex % 5) {
                            case 0:
                                key = 102;
                                break;
                            case 1:
                                key = 16;
                                break;
                            case 2:
                                key = 33;
                                break;
                            case 3:
                                key = 75;
                                break;
                            default:
                                key = 93;
                                break;
                        }
                        target[pos] = (char) (key ^ ch);
                        pos = keyIndex + 1;
                        if (length != 0) {
                            break;
                        }
                        target = chars;
                        keyIndex = pos;
                        pos = length;
                    }
                    ready = 1;
                    continue;
                }
                if (length <= pos) {
                    String text = new String(chars).intern();
                    switch (stage) {
                        case 0:
                            table[slot] = text;
                            slot = 2;
                            table = result;
                            encoded = "";
                            stage = 1;
                            continue outer;
                        case 1:
                            table[slot] = text;
                            strings = result;
                            break outer;
                        default:
                            table[slot] = text;
                            encoded = "";
                            slot = 1;
                            table = result;
                            stage = 0;
                            continue outer;
                    }
                }
                ready = 0;
            }
        }
    }
}
