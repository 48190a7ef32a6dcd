/*
 * Plain data holder for one comment, with every field kept as the text it arrived as.
 */
package com.renrorio.ynbh.beans;

/**
 * 评论
 */
public class Comment {
	private String id;
	private String member_name;
	private String icon;// 头像
	private String content;
	/**
	 * Seconds, not milliseconds, so multiply by 1000 before handing it to java.util.Date.
	 */
	private String create_time;// 秒级时间戳

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}
