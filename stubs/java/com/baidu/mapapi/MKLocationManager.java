/*
 * Stand-in for the Baidu map SDK's location manager (com.baidu.mapapi.MKLocationManager): while the
 * engine runs it listens to the host's GPS and network providers (android.location.LocationManager)
 * and hands each fix, the last known one first, on to the registered com.baidu.mapapi.LocationListener.
 */
package com.baidu.mapapi;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MKLocationManager {
	private static final long MIN_TIME_MS = 5000;
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER };

	private final LocationManager hostManager;
	private final List<LocationListener> listeners = new ArrayList<LocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;

	private final android.location.LocationListener hostListener = new android.location.LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			handOn(location);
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

	MKLocationManager(LocationManager hostManager) {
		this.hostManager = hostManager;
	}

	public void requestLocationUpdates(LocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
		if (started) {
			handOnLastKnown();
		}
	}

	public void removeUpdates(LocationListener listener) {
		listeners.remove(listener);
	}

	void start() {
		if (started) {
			return;
		}
		started = true;
		List<String> enabled = hostManager.getProviders(true);
		for (String provider : PROVIDERS) {
			if (enabled.contains(provider)) {
				hostManager.requestLocationUpdates(provider, MIN_TIME_MS, 0, hostListener,
						Looper.getMainLooper());
			}
		}
		handOnLastKnown();
	}

	void stop() {
		if (started) {
			started = false;
			hostManager.removeUpdates(hostListener);
		}
	}

	/** The newest fix any of the providers already has, handed on after the caller returns. */
	private void handOnLastKnown() {
		Location best = null;
		for (String provider : PROVIDERS) {
			Location l = hostManager.getLastKnownLocation(provider);
			if (l != null && (best == null || l.getTime() > best.getTime())) {
				best = l;
			}
		}
		if (best != null) {
			final Location last = best;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (started) {
						handOn(last);
					}
				}
			});
		}
	}

	private void handOn(Location location) {
		for (LocationListener l : new ArrayList<LocationListener>(listeners)) {
			l.onLocationChanged(location);
		}
	}
}
