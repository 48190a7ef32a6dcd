/*
 * Plain data holder for one news item; InformationSqliteHelper maps its six fields one to one onto
 * the info_list columns, so the two must change together.
 */
package com.renrorio.ynbh.beans;

/**
 * 资讯
 */
public class InformationBean {
	private String id;
	private String title;
	private String content;
	private String path;// 图片地址
	/**
	 * A String, so a check compares against the text "1" rather than a number.
	 */
	private String isnew;// 1 新 / 0
	private String create_time;// 秒级时间戳

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getIsnew() {
		return isnew;
	}

	public void setIsnew(String isnew) {
		this.isnew = isnew;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}
