/*
 * Holds one area id with a count, both as strings, with no parsing or checks.
 */
package com.renrorio.ynbh.beans;

/**
 * 某分类在一个区域里的条数
 */
public class CityArea {
	private String cityid;// 区域ID
	private String count;

	public String getCityid() {
		return cityid;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
