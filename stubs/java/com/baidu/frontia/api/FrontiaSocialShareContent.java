/*
 * Stand-in for the Baidu Frontia SDK's share content (com.baidu.frontia.api.FrontiaSocialShareContent):
 * title, text, link and image that FrontiaSocialShare hands on to the host.
 */
package com.baidu.frontia.api;

import android.graphics.Bitmap;
import android.net.Uri;

public class FrontiaSocialShareContent {
	String title;
	String content;
	String linkUrl;
	Uri imageUri;
	Bitmap imageData;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public void setImageUri(Uri imageUri) {
		this.imageUri = imageUri;
	}

	public void setImageData(Bitmap imageData) {
		this.imageData = imageData;
	}
}
