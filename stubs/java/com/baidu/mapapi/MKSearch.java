/*
 * Stand-in for the Baidu map SDK's search service (com.baidu.mapapi.MKSearch). Only the reverse
 * geocoding is used: it asks the host's android.location.Geocoder off the main thread and answers
 * MKSearchListener.onGetAddrResult on the main thread.
 */
package com.baidu.mapapi;

import android.location.Address;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class MKSearch {
	/** The geocoder knows no city at that point. */
	static final int ERROR_RESULT_NOT_FOUND = 100;
	/** The geocoder could not be reached. */
	static final int ERROR_NETWORK_CONNECT = 2;

	private BMapManager manager;
	private MKSearchListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.manager = manager;
		this.listener = listener;
		return true;
	}

	/** Starts the look-up and returns 0; the answer comes to the listener later. */
	public int reverseGeocode(final GeoPoint point) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				MKAddrInfo info = null;
				int error = ERROR_RESULT_NOT_FOUND;
				try {
					List<Address> found = manager.geocoder.getFromLocation(
							point.getLatitudeE6() / 1e6, point.getLongitudeE6() / 1e6, 1);
					if (found != null && !found.isEmpty() && found.get(0).getLocality() != null) {
						info = new MKAddrInfo();
						info.addressComponents = new MKGeocoderAddressComponent();
						info.addressComponents.city = found.get(0).getLocality();
						error = 0;
					}
				} catch (IOException e) {
					error = ERROR_NETWORK_CONNECT;
				}
				final MKAddrInfo res = info;
				final int err = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (err == ERROR_NETWORK_CONNECT) {
							manager.generalListener.onGetNetworkState(err);
						}
						listener.onGetAddrResult(res, err);
					}
				});
			}
		}).start();
		return 0;
	}
}
