/*
 * Plain data holder for the platform pop-up ad; every field, including the hour interval, is text
 * and needs parsing before use.
 */
package com.renrorio.ynbh.beans;

/**
 * 平台弹出广告
 */
public class PlatformAdBean {
	private String id;
	private String path;// 图片地址
	private String jumpurl;// 点击打开的链接
	private String showonce;// 2: 可显示
	/**
	 * A count of hours, so multiply it by 3600000 before comparing it with a millisecond clock.
	 */
	private String hour;// 两次显示之间的小时数

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getJumpurl() {
		return jumpurl;
	}

	public void setJumpurl(String jumpurl) {
		this.jumpurl = jumpurl;
	}

	public String getShowonce() {
		return showonce;
	}

	public void setShowonce(String showonce) {
		this.showonce = showonce;
	}

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}
}
