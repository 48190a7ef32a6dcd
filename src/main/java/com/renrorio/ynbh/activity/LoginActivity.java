/*
 * Checks that the name and password are non-empty and the network is up, then sends them on the
 * shared thread pool. The task stores the parsed user in loginInfo and posts message 11. The
 * main-thread handler saves a non-null user through SharePerfenceUtil, returns RESULT_OK and
 * closes the page. Otherwise it shows a failure toast and leaves the form open for another try.
 */
package com.renrorio.ynbh.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.renrorio.ynbh.R;
import com.renrorio.ynbh.beans.LoginInfo;
import com.renrorio.ynbh.utils.HttpUtil;
import com.renrorio.ynbh.utils.SharePerfenceUtil;
import com.renrorio.ynbh.utils.ThreadPoolManager;
import com.renrorio.ynbh.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 登录页：用户名和密码由服务器验证，成功后保存用户并返回
 */
public class LoginActivity extends StsActivity implements View.OnClickListener {
	EditText user_name_edit;
	EditText user_pass_edit;
	TextView login_button_id;
	TextView page_title;
	ImageView back_img_id;
	String name, pwd;
	LoginInfo loginInfo;
	ThreadPoolManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.login);
		init();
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
		user_name_edit = (EditText) findViewById(R.id.user_name_edit);
		user_pass_edit = (EditText) findViewById(R.id.user_pass_edit);
		login_button_id = (TextView) findViewById(R.id.login_button_id);
		page_title = (TextView) findViewById(R.id.page_title);
		back_img_id = (ImageView) findViewById(R.id.back_img_id);

		page_title.setText(getString(R.string.my_order_login));
		back_img_id.setVisibility(View.VISIBLE);
		back_img_id.setOnClickListener(this);
		login_button_id.setOnClickListener(this);
	}

	/**
	 * 用户名、密码不能为空
	 */
	private void cheakInfo() {
		// Both values are trimmed, so spaces-only input is rejected and a password is sent without
		// its surrounding spaces.
		name = user_name_edit.getText().toString().trim();
		pwd = user_pass_edit.getText().toString().trim();
		if ("".equals(name)) {
			showToast(getString(R.string.username_not_null));
		} else if ("".equals(pwd)) {
			showToast(getString(R.string.userpwd_not_null));
		} else if (!isNetworkConnected(getApplicationContext())) {
			showToast(getString(R.string.net_work_not_use));
		} else {
			startProgressDialog();
			login();
		}
	}

	private void login() {
		// Cleared before each attempt so a user parsed on an earlier try cannot be taken as this
		// attempt's success.
		loginInfo = null;
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("name", name);
				pram.put("password", pwd);
				String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.login_url)), pram);
				// An empty reply or a JSON error leaves loginInfo null, which the handler reports
				// as a failed login.
				if (res != null && !"".equals(res)) {
					try {
						loginInfo = Utils.analyLogin(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				handler.sendEmptyMessage(11);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 11) {
				stopProgressDialog();
				if (loginInfo != null) {
					SharePerfenceUtil.setUserInfo(getApplicationContext(), loginInfo);
					showToast(getString(R.string.login_succeed));
					// RESULT_OK lets a caller that started this page for a result tell a login
					// apart from the back button, which finishes without setting a result.
					setResult(RESULT_OK);
					finish();
				} else {
					showToast(getString(R.string.login_fial));
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_button_id:
			cheakInfo();
			break;
		case R.id.back_img_id:
			finish();
			break;
		}
	}
}
