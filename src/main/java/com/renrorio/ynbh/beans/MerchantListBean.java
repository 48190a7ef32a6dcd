/*
 * Plain data holder for one merchant; MerchantSqliteHelper copies its seven fields to and from the
 * merchant_list table, so a new field must be added there as well.
 */
package com.renrorio.ynbh.beans;

/**
 * 商家
 */
public class MerchantListBean {
	private String id;
	private String company;
	private String intro;
	private String icon;
	private String address;
	private String tel;
	/**
	 * Primitive, so it reads 0 when never set, and the cache keeps it in a REAL column.
	 */
	private double juli;// 距离（米），未知为 0

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public double getJuli() {
		return juli;
	}

	public void setJuli(double juli) {
		this.juli = juli;
	}
}
