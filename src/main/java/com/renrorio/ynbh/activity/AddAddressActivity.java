/*
 * Collects a delivery address: contact, phone, address and area. It checks that all four are
 * filled and that the phone fits the mobile pattern, then posts them with the saved user's id on
 * the shared thread pool. The task stores the parsed reply in callback and sends message 11. The
 * main-thread handler then closes the progress dialog, picks a toast from callback, and finishes
 * the page on "1". The submit button and the Enter key in the address field both run the same
 * check.
 */
package com.renrorio.ynbh.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.renrorio.ynbh.R;
import com.renrorio.ynbh.utils.HttpUtil;
import com.renrorio.ynbh.utils.SharePerfenceUtil;
import com.renrorio.ynbh.utils.ThreadPoolManager;
import com.renrorio.ynbh.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * 新增收货地址：检查各项和手机号后提交，成功后回到地址列表（列表在 onResume 里重新加载）
 */
public class AddAddressActivity extends StsActivity implements
		View.OnClickListener {
	EditText add_address_name;
	EditText add_address_tel;
	EditText add_address_info;
	EditText add_address_area;
	TextView add_commit;
	String name;
	String tel;
	String info;
	String area;
	TextView page_title;
	ImageView back_img_id;
	/**
	 * Written by the background task and read by the handler on the main thread. It is reset
	 * before each request so an earlier reply is never reused.
	 */
	String callback = "";
	ThreadPoolManager manager;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.add_address);
		findViewById();
		initview();
		initlistener();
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
	private void initlistener() {
		back_img_id.setOnClickListener(this);
		add_commit.setOnClickListener(this);
		revampSoftKeyboardButton();
	}

	private void initview() {
		back_img_id.setVisibility(View.VISIBLE);
		page_title.setVisibility(View.VISIBLE);
	}

	private void findViewById() {
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);

		add_commit = (TextView) findViewById(R.id.add_commit);

		add_address_name = (EditText) findViewById(R.id.add_address_name);
		add_address_tel = (EditText) findViewById(R.id.add_address_tel);
		add_address_info = (EditText) findViewById(R.id.add_address_info);
		add_address_area = (EditText) findViewById(R.id.add_address_area);

		// 自动填写电话号码
		String utel = SharePerfenceUtil.getUserInfo(getApplicationContext())
				.getTel();
		// The saved user's phone fills the field as a default. With no saved phone, the field is
		// left blank for manual entry.
		if (utel != null && !"".equals(utel)) {
			add_address_tel.setText(utel + "");
		} else {
			add_address_tel.setText("");
		}

		page_title.setText(getString(R.string.address_add));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager = null;
	}

	// 重写点软键盘回车按钮
	private void revampSoftKeyboardButton() {
		add_address_info.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key release triggers the check, so one press of Enter submits once
				// instead of for both the down and up events.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_UP) {
					colseKey();
					cheakInfo();
				}
				// Returning false leaves the event unconsumed, so the field still receives the
				// Enter key too.
				return false;
			}
		});
	}

	// 关闭软键盘
	private void colseKey() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(add_address_info.getWindowToken(), 0);
	}

	private void commit() {
		startProgressDialog();
		manager.addTask(new Runnable() {

			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put(
						"uid",
						SharePerfenceUtil.getUserInfo(
								getApplicationContext()).getId());
				pram.put("area", area);
				pram.put("contact", name);
				pram.put("address", info);
				pram.put("tel", tel);
				String res = httpUtil
						.doPost(
								getString(R.string.ip).concat(
										getString(R.string.addAddress_url)),
								pram);
				// Cleared first, so with a null or empty reply, or a JSON error, callback stays ""
				// and the handler shows the failure toast.
				callback = "";
				if (res != null) {
					try {
						if (!"".equals(res)) {
							callback = Utils.analyCheck(res);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.obj = callback;
				// The handler acts only on what 11 and reads the callback field; msg.obj carries
				// the same value.
				msg.what = 11;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * "1" 成功，回到地址列表；"2" 失败；"3" 地址已存在
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 11) {
				stopProgressDialog();
				if ("1".equals(callback)) {
					showToast(getString(R.string.do_succeed));
					finish();
				} else if ("3".equals(callback)) {
					showToast(getString(R.string.this_address_have));
				} else {
					showToast(getString(R.string.do_fial));
				}
			}
		}
	};

	public void cheakInfo() {
		name = add_address_name.getText().toString().trim();
		tel = add_address_tel.getText().toString().trim();
		info = add_address_info.getText().toString().trim();
		area = add_address_area.getText().toString().trim();
		// All four values are trimmed first, so a field holding only spaces counts as empty.
		if ("".equals(name) || "".equals(area) || "".equals(tel)
				|| "".equals(info)) {
			showToast(getString(R.string.add_address_not_null));
		} else {
			// 手机号验证
			Pattern p = Pattern.compile("^[1][3-9]\\d{9}$");
			Matcher matcher = p.matcher(tel);
			if (matcher.find()) {
				commit();
			} else {
				showToast("请输入正确的手机号码");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_commit:
			cheakInfo();
			break;
		case R.id.back_img_id:
			finish();
			break;
		}
	}
}
