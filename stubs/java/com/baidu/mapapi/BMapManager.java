/*
 * Stand-in for the Baidu map SDK's engine (com.baidu.mapapi.BMapManager). The real engine reads the
 * device's location providers and asks Baidu's map server for addresses; this one hands both jobs on
 * to the host: android.location.LocationManager (through MKLocationManager) and
 * android.location.Geocoder (used by MKSearch).
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Geocoder;
import android.location.LocationManager;
import android.text.TextUtils;

public class BMapManager {
	/** onGetPermissionState: the key was refused. */
	static final int E_PERMISSIONCHECK_ERROR = 300;

	final Context context;
	MKGeneralListener generalListener;
	Geocoder geocoder;
	private MKLocationManager locationManager;

	public BMapManager(Context context) {
		this.context = context;
	}

	/** Takes the app's key; without one the engine refuses and says so to the general listener. */
	public boolean init(String key, MKGeneralListener listener) {
		generalListener = listener;
		if (TextUtils.isEmpty(key)) {
			listener.onGetPermissionState(E_PERMISSIONCHECK_ERROR);
			return false;
		}
		geocoder = new Geocoder(context);
		locationManager = new MKLocationManager(
				(LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
		return true;
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}

	/** Location listeners hear nothing until the engine is started. */
	public boolean start() {
		locationManager.start();
		return true;
	}

	public boolean stop() {
		locationManager.stop();
		return true;
	}
}
