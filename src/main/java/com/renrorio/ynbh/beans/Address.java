/*
 * Plain holder for one delivery address, with getters and setters only. Every field, including the
 * default marker, is a String, so callers compare text such as "1" rather than numbers.
 */
package com.renrorio.ynbh.beans;

/**
 * 收货地址
 */
public class Address {
	private String id;// 地址ID
	private String contact;// 联系人
	private String tel;// 联系电话
	private String area;// 所在区域
	private String address;// 详细地址
	private String def;// 1: 默认地址

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDef() {
		return def;
	}

	public void setDef(String def) {
		this.def = def;
	}
}
