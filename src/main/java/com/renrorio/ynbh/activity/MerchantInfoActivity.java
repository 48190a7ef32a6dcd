/*
 * Loads one merchant by the "merchant_id" extra on the shared thread pool. On message 1000 the
 * main-thread handler shows its company, address, phone, intro and logo. A missing phone or intro
 * is replaced by fixed text, and a missing logo by the placeholder drawable. A null result gives a
 * no-data toast instead, and the progress dialog closes either way. The comments button opens the
 * same comment list as the goods detail, but passes a "merchant_id" extra instead of "goods_id".
 */
package com.renrorio.ynbh.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.renrorio.afinal.FinalBitmap;
import com.renrorio.ynbh.R;
import com.renrorio.ynbh.beans.MerchantListBean;
import com.renrorio.ynbh.utils.HttpUtil;
import com.renrorio.ynbh.utils.ThreadPoolManager;
import com.renrorio.ynbh.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 商家详情
 */
public class MerchantInfoActivity extends StsActivity implements View.OnClickListener {

	ThreadPoolManager manager;
	private String merchant_id;

	private TextView page_title;
	private ImageView back_img_id;
	private ImageView merchant_image_view_id;
	private TextView merchant_name, merchant_address, merchant_tel, merchant_info_intro, showcomment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_info);
		manager = ThreadPoolManager.getInstance();
		// Null when the extra is absent; it is sent as the id parameter as it is.
		merchant_id = getIntent().getStringExtra("merchant_id");
		init();
		if (isNetworkConnected(getApplicationContext())) {
			startProgressDialog();
			fillData();
		} else {
			showToast(getString(R.string.net_work_not_use));
		}
	}

	@Override
	protected void onResume() {
		JPushInterface.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager = null;
	}

	private void init() {
		page_title = (TextView) findViewById(R.id.page_title);
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		merchant_image_view_id = (ImageView) findViewById(R.id.merchant_image_view_id);
		merchant_name = (TextView) findViewById(R.id.merchant_name);
		merchant_address = (TextView) findViewById(R.id.merchant_address);
		merchant_tel = (TextView) findViewById(R.id.merchant_tel);
		merchant_info_intro = (TextView) findViewById(R.id.merchant_info_intro);
		showcomment = (TextView) findViewById(R.id.showcomment);

		page_title.setText(getString(R.string.merchant_info_title));
		back_img_id.setVisibility(View.VISIBLE);
		back_img_id.setOnClickListener(this);
		showcomment.setOnClickListener(this);
	}

	/**
	 * 商家详情
	 */
	private void fillData() {
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("id", merchant_id);
				String res = new HttpUtil().doPost(getString(R.string.ip).concat(getString(R.string.subbranch_info_url)), pram);
				// Stays null on an empty reply or a JSON error; the handler treats null as
				// failure.
				MerchantListBean bean = null;
				if (res != null && !"".equals(res)) {
					try {
						bean = Utils.analyMerchantInfo(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.obj = bean;
				msg.what = 1000;
				handler.sendMessage(msg);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img_id:
			finish();
			break;
		case R.id.showcomment:
			Intent in = new Intent(getApplicationContext(), GoodsCommentListActivity.class);
			// The comment list gets only merchant_id here, so it is opened for the merchant rather
			// than for a goods item.
			in.putExtra("merchant_id", merchant_id);
			startActivity(in);
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1000) {// 商家详情加载完成
				MerchantListBean merchant = (MerchantListBean) msg.obj;
				if (merchant != null) {
					merchant_name.setText(merchant.getCompany());
					merchant_address.setText(merchant.getAddress());
					// Only null and empty count as missing for the phone and the intro. Unlike the
					// icon check below, the text "null" would be shown as it is.
					if (merchant.getTel() != null && !"".equals(merchant.getTel())) {
						merchant_tel.setText(merchant.getTel());
					} else {
						merchant_tel.setText(getString(R.string.this_merchant_not_tel));
					}
					if (merchant.getIntro() != null && !"".equals(merchant.getIntro())) {
						merchant_info_intro.setText(merchant.getIntro());
					} else {
						merchant_info_intro.setText(getString(R.string.merchant_not_intro));
					}
					// The icon check also rejects the literal text "null", e.g. an icon value of
					// "null" shows the placeholder drawable.
					if (merchant.getIcon() != null && !"".equals(merchant.getIcon()) && !"null".equals(merchant.getIcon())) {
						FinalBitmap.create(getApplicationContext()).display(merchant_image_view_id, merchant.getIcon());
					} else {
						merchant_image_view_id.setImageResource(R.drawable.nopicture);
					}
				} else {
					showToast(getString(R.string.merchant_not_hint_data));
				}
				// Closed for both outcomes, matching the startProgressDialog call in onCreate.
				stopProgressDialog();
			}
		}
	};
}
