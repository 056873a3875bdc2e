/* Compile stand-in for the JPush SDK internal of the same name: it only lets the first commit's cn.jpush files compile; nothing calls it at run time. */
package cn.jpush.android.cellinfo;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

class LocationUpdateListener implements LocationListener {
	LocationUpdateListener(LocationTracker tracker) {
	}

	public void onLocationChanged(Location location) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}
}
