/*
 * Plain data holder for one goods item; CacheSqliteHelper copies all eleven fields to and from a
 * table row in goodsRows and readGoods, so a new field must also be added there and to
 * GOODS_COLUMNS.
 */
package com.renrorio.ynbh.beans;

/**
 * 商品
 */
public class GoodsListBean {
	private String id;
	private String name;
	private String price;
	private String old_price;// 原价
	/**
	 * Text, not a number, so values such as 8.5 or 10.0 must be parsed before any price
	 * arithmetic.
	 */
	private String discount;// 折扣，如 8.5，10.0 为原价
	private String intro;// 简介
	private String icon;
	private String type;// 1 出售 / 2 求购
	/**
	 * The only non-text field, so it is 0 when never set, and the cache stores it in a REAL
	 * column.
	 */
	private double juli;// 距离（米），未知为 0
	private String e_uid;// 商家ID
	private String company;// 商家名称

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getOld_price() {
		return old_price;
	}

	public void setOld_price(String old_price) {
		this.old_price = old_price;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public double getJuli() {
		return juli;
	}

	public void setJuli(double juli) {
		this.juli = juli;
	}

	public String getE_uid() {
		return e_uid;
	}

	public void setE_uid(String e_uid) {
		this.e_uid = e_uid;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}
}
