/*
 * Stand-in for the Baidu Frontia SDK's authorization class (com.baidu.frontia.api.FrontiaAuthorization):
 * only its list of social platforms is used.
 */
package com.baidu.frontia.api;

public class FrontiaAuthorization {
	public enum MediaType {
		SINAWEIBO, QZONE, QQFRIEND, QQWEIBO, WEIXIN
	}
}
