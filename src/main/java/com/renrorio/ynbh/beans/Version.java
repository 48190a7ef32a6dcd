/*
 * Plain data holder for the version the server reports: the name to compare, where to download it,
 * and the release notes to show.
 */
package com.renrorio.ynbh.beans;

/**
 * 服务器上的版本
 */
public class Version {
	private String version;// 版本名
	private String path;// 下载地址
	private String content;// 更新说明

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
