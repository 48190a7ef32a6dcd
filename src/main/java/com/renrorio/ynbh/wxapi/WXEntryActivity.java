/*
 * Receives WeChat callback intents and leaves their handling entirely to
 * FrontiaWeixinShareActivity.
 */
package com.renrorio.ynbh.wxapi;

import com.baidu.frontia.activity.share.FrontiaWeixinShareActivity;

public class WXEntryActivity extends FrontiaWeixinShareActivity{
	@Override
	protected boolean handleIntent() {
		return super.handleIntent();
	}
}
