/*
 * Stand-in for the Baidu map SDK's address parts (com.baidu.mapapi.MKGeocoderAddressComponent): the
 * city is the host geocoder's locality.
 */
package com.baidu.mapapi;

public class MKGeocoderAddressComponent {
	public String city;
}
