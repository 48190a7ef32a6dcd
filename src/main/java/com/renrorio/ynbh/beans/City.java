/*
 * Serializable city holder, so a City can be put into an Intent or Bundle as a Serializable extra.
 * Coordinates are kept as strings, not numbers.
 */
package com.renrorio.ynbh.beans;

import java.io.Serializable;

/**
 * 城市（定位结果与城市列表）
 */
public class City implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String lon;// 经度
	private String lat;// 纬度

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}
}
