/*
 * Stand-in for the Baidu map SDK's engine callback (com.baidu.mapapi.MKGeneralListener): BMapManager
 * reports a refused key, MKSearch a failed connection to the (host's) geocoder.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}
