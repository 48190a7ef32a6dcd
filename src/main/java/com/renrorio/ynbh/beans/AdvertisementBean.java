/*
 * Plain holder for one advert. All three fields are Strings, so type values are compared as text.
 */
package com.renrorio.ynbh.beans;

/**
 * 广告：type 1 商品 / 2 资讯，id 为其目标
 */
public class AdvertisementBean {
	private String id;
	private String type;
	private String path;// 图片地址

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
