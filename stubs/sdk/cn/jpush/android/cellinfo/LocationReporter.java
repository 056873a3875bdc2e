/* Compile stand-in for the JPush SDK internal of the same name: it only lets the first commit's cn.jpush files compile; nothing calls it at run time. */
package cn.jpush.android.cellinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;

import org.json.JSONArray;

class LocationReporter {
	static long scanTimeout;
	Handler handler;
	int phase;
	boolean resultReady;
	CellCollector cellCollector;
	int[] signalData;
	int wifiState;
	WifiScanner wifiCollector;
	boolean paused;
	Context context;
	JSONArray result;
	BroadcastReceiver receiver;
	long lastScanTime;
	boolean wifiEnabledByUs;
	boolean locating;

	static void reportStatus(LocationReporter reporter, String status) {
	}

	static void setPhase(LocationReporter reporter, int phase) {
	}

	static boolean checkPermissions(Context context) {
		return false;
	}

	static void handleWifiState(LocationReporter reporter, boolean enabled) {
	}

	void requestLocation() {
	}

	void setCachedCells(JSONArray cells) {
	}

	void setResult(JSONArray result) {
	}

	void onScanComplete() {
	}

	static class CellCollector {
		boolean isGsm() {
			return false;
		}

		int[] getNeighborCells() {
			return null;
		}

		int getBaseStationId() {
			return 0;
		}

		JSONArray buildCellsJson() {
			return null;
		}

		float getScore() {
			return 0;
		}
	}
}
