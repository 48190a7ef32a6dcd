/*
 * Stand-in for the Baidu Frontia SDK's entry point (com.baidu.frontia.Frontia): gives the one shared
 * social-share service, which hands shares on to the host (see api/FrontiaSocialShare).
 */
package com.baidu.frontia;

import com.baidu.frontia.api.FrontiaSocialShare;

public class Frontia {
	private static final FrontiaSocialShare socialShare = new FrontiaSocialShare();

	public static FrontiaSocialShare getSocialShare() {
		return socialShare;
	}
}
