/*
 * Plain data holder for one saved entry; two fields change meaning with the kind of entry, so a
 * reader must know whether it is goods or a merchant before showing them.
 */
package com.renrorio.ynbh.beans;

/**
 * 收藏：商品的 tel_intro 为简介、addr_price 为价格；商家的为电话、地址
 */
public class CollectListBean {
	private String id;// 被收藏商品/商家的ID
	private String name;
	private String path;// 图片地址
	private String tel_intro;
	/**
	 * Kept as text even when it holds a price, so any arithmetic needs parsing first.
	 */
	private String addr_price;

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

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTel_intro() {
		return tel_intro;
	}

	public void setTel_intro(String tel_intro) {
		this.tel_intro = tel_intro;
	}

	public String getAddr_price() {
		return addr_price;
	}

	public void setAddr_price(String addr_price) {
		this.addr_price = addr_price;
	}
}
