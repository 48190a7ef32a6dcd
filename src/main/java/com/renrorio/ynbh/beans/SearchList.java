/*
 * Plain data holder for one search hit that may be goods or a merchant; type decides which, and
 * price means something only for goods.
 */
package com.renrorio.ynbh.beans;

/**
 * 搜索结果：type 0 商品 / 1 商家
 */
public class SearchList {
	private String id;
	private String name;
	private String icon;
	private String intro;
	private String price;// 商品价格，商家为空
	/**
	 * A String, so compare it with the text "0" or "1", not with an int.
	 */
	private String type;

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

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
