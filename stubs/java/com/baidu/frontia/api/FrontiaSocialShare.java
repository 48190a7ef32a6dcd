/*
 * Stand-in for the Baidu Frontia SDK's social-share service (com.baidu.frontia.api.FrontiaSocialShare).
 * The real service posts to the chosen platform with the app's registered client ids; this one hands
 * the title, text, link and image on to the host as an ACTION_SEND chooser (the host's apps of that
 * platform take it from there) and tells the listener whether the host took it.
 */
package com.baidu.frontia.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class FrontiaSocialShare {
	/** onFailure: no app of the host takes the share. */
	static final int ERROR_NO_HANDLER = -1;

	private Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	/** The host's apps need no client id of this app, so there is nothing to register. */
	public void setClientId(String mediaType, String clientId) {
	}

	public void setClientName(String mediaType, String clientName) {
	}

	public void share(FrontiaSocialShareContent content, String mediaType,
			FrontiaSocialShareListener listener, boolean isEdit) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.putExtra(Intent.EXTRA_SUBJECT, content.title);
		String text = content.content == null ? "" : content.content;
		if (content.linkUrl != null && !content.linkUrl.equals("")) {
			text = text.equals("") ? content.linkUrl : text + " " + content.linkUrl;
		}
		send.putExtra(Intent.EXTRA_TEXT, text);
		if (content.imageData != null && content.imageUri != null
				&& new File(content.imageUri.getPath()).exists()) {
			send.setType("image/png");
			send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(content.imageUri.getPath())));
		} else {
			send.setType("text/plain");
		}
		Intent chooser = Intent.createChooser(send, content.title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(chooser);
			listener.onSuccess();
		} catch (ActivityNotFoundException e) {
			listener.onFailure(ERROR_NO_HANDLER, e.getMessage());
		}
	}
}
