/*
 * Stand-in for the Baidu map SDK's reverse-geocoding result (com.baidu.mapapi.MKAddrInfo).
 */
package com.baidu.mapapi;

public class MKAddrInfo {
	public MKGeocoderAddressComponent addressComponents;
}
