/*
 * Stand-in for the Baidu Frontia SDK's Weixin callback screen
 * (com.baidu.frontia.activity.share.FrontiaWeixinShareActivity): Weixin starts it with the outcome of a
 * share; it handles the intent it was started with and closes.
 */
package com.baidu.frontia.activity.share;

import android.app.Activity;
import android.os.Bundle;

public class FrontiaWeixinShareActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent();
		finish();
	}

	/** True when the screen was started with Weixin's answer to handle. */
	protected boolean handleIntent() {
		return getIntent() != null && getIntent().getExtras() != null;
	}
}
