/*
 * Fetches one news item by the "information_id" extra on the shared thread pool. The main-thread
 * handler shows the title, formatted creation time, content and picture on message 1000. A null
 * result, from an empty reply or a JSON error, produces the no-data toast instead. The progress
 * dialog started in onCreate is closed by the handler in both cases. Without a network no request
 * is sent and only a toast appears.
 */
package com.renrorio.ynbh.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.renrorio.afinal.FinalBitmap;
import com.renrorio.ynbh.R;
import com.renrorio.ynbh.beans.InformationBean;
import com.renrorio.ynbh.utils.HttpUtil;
import com.renrorio.ynbh.utils.StringUtil;
import com.renrorio.ynbh.utils.ThreadPoolManager;
import com.renrorio.ynbh.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 资讯详情
 */
public class InformationInfoActivity extends StsActivity {

	ThreadPoolManager manager;
	private String information_id;

	private TextView page_title;
	private ImageView back_img_id;
	private ImageView information_image_view_id;
	private TextView information_info_name, information_info_attribute, information_info_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_info);
		manager = ThreadPoolManager.getInstance();
		information_id = getIntent().getStringExtra("information_id");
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
		information_image_view_id = (ImageView) findViewById(R.id.information_image_view_id);
		information_info_name = (TextView) findViewById(R.id.information_info_name);
		information_info_attribute = (TextView) findViewById(R.id.information_info_attribute);
		information_info_content = (TextView) findViewById(R.id.information_info_content);

		page_title.setText(getString(R.string.information_info_title));
		back_img_id.setVisibility(View.VISIBLE);
		back_img_id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 资讯详情
	 */
	private void fillData() {
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("id", information_id);
				String res = new HttpUtil().doPost(getString(R.string.ip).concat(getString(R.string.dynamic_info_url)), pram);
				// Stays null unless parsing succeeds; the handler uses null as its only failure
				// signal.
				InformationBean bean = null;
				if (res != null && !"".equals(res)) {
					try {
						bean = Utils.analyInformationInfo(res);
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

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 1000 is the only code this handler reacts to.
			if (msg.what == 1000) {// 资讯详情加载完成
				InformationBean info = (InformationBean) msg.obj;
				if (info != null) {
					information_info_name.setText(info.getTitle());
					// The raw create_time is passed through StringUtil.pareData before it is
					// displayed.
					information_info_attribute.setText(StringUtil.pareData(info.getCreate_time()));
					information_info_content.setText(info.getContent());
					// The literal text "null" counts as no picture, the same as null or empty, and
					// the placeholder drawable is shown.
					if (info.getPath() != null && !"".equals(info.getPath()) && !"null".equals(info.getPath())) {
						FinalBitmap.create(getApplicationContext()).display(information_image_view_id, info.getPath());
					} else {
						information_image_view_id.setImageResource(R.drawable.nopicture);
					}
				} else {
					showToast(getString(R.string.not_hint_data));
				}
				// Closed for both outcomes, matching the startProgressDialog call in onCreate.
				stopProgressDialog();
			}
		}
	};
}
