/*
 * Logged-in user details, Serializable so the object can be put in an Intent or Bundle or written
 * to an object stream.
 */
package com.renrorio.ynbh.beans;

import java.io.Serializable;

/**
 * 登录用户
 */
public class LoginInfo implements Serializable {
	/**
	 * Fixed at 1; changing it makes copies serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String tel;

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

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}
}
