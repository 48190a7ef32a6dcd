/*
 * Lets the user edit one stored address and send it to the server. onCreate reads the intent
 * extras into the name, tel, area, info and id fields, binds the views, fills the four inputs, and
 * wires the back button, the commit button and the Enter key of the detail field. Both submit
 * paths go through cheakInfo, which copies the trimmed inputs back into those same fields, checks
 * them and calls commit. commit posts the fields on the thread pool and passes the parsed reply
 * code through the shared callback field to handler, which reacts on the main thread.
 */
package com.renrorio.ynbh.activity;

import android.content.Context;
import android.content.Intent;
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

public class UpdateAddressActivity extends StsActivity implements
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
	String id;
	TextView page_title;
	ImageView back_img_id;
	String callback = "";
	ThreadPoolManager manager;

	/**
	 * The order matters: extras must be read before showAddress uses them, and the views must be
	 * bound before showAddress, initview and initlistener touch them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.add_address);
		getIntentData();
		findViewById();
		showAddress();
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

	/**
	 * An absent extra leaves its field null, and showAddress then shows an empty box. id is never
	 * shown; it is only sent back with the update.
	 */
	private void getIntentData() {
		Intent in = getIntent();
		if (in.hasExtra("name")) {
			name = in.getStringExtra("name");
		}
		if (in.hasExtra("tel")) {
			tel = getIntent().getStringExtra("tel");
		}
		if (in.hasExtra("area")) {
			area = getIntent().getStringExtra("area");
		}
		if (in.hasExtra("info")) {
			info = getIntent().getStringExtra("info");
		}
		if (in.hasExtra("id")) {
			id = getIntent().getStringExtra("id");
		}
	}

	private void initview() {
		back_img_id.setVisibility(View.VISIBLE);
		page_title.setVisibility(View.VISIBLE);
	}

	/**
	 * This runs after findViewById, so the tel extra replaces the phone number that findViewById
	 * filled in from the stored user info.
	 */
	private void showAddress() {
		add_address_name.setText(name);
		add_address_tel.setText(tel);
		add_address_info.setText(info);
		add_address_area.setText(area);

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
		if (utel != null && !"".equals(utel)) {
			add_address_tel.setText(utel + "");
		} else {
			add_address_tel.setText("");
		}

		page_title.setText(getString(R.string.address_update_title));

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
				// Returning false lets the key event continue to the view. Only the key down of
				// Enter runs cheakInfo(), so one press sends one request.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					// The keyboard is hidden before the check, so it does not cover the toast that
					// cheakInfo may show.
					colseKey();
					cheakInfo();
				}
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
		// Resetting callback means a failed request reports failure rather than the code from an
		// earlier reply.
		callback = "";
		manager.addTask(new Runnable() {

			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				// Every value is read when the task runs. name, tel, area and info hold the
				// trimmed input that cheakInfo stored just before calling commit.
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
				pram.put("id", id);
				String res = httpUtil
						.doPost(
								getString(R.string.ip).concat(
										getString(R.string.changeAddress_url)),
								pram);
				// callback stays "" when the reply is null or empty or fails to parse, which
				// the handler reports as a failure.
				if (res != null) {
					try {
						if (!"".equals(res)) {
							callback = Utils.analyCheck(res);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// what 11 is the only code the handler acts on. The handler reads the callback
				// field, not msg.obj.
				Message msg = Message.obtain();
				msg.obj = callback;
				msg.what = 11;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Shows success, failure or duplicate-address messages for codes "1", "2" and "3", and the
	 * failure message for a reply that gave no code. Only "1" leaves the screen, opening
	 * MyAddressActivity.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 11) {
				if ("1".equals(callback)) {
					showToast(getString(R.string.do_succeed));
					startActivity(new Intent(getApplicationContext(),
							MyAddressActivity.class));
					finish();
				} else if ("2".equals(callback)) {
					showToast(getString(R.string.do_fial));
				} else if ("3".equals(callback)) {
					showToast(getString(R.string.this_address_have));
				} else {
					showToast(getString(R.string.do_fial));
				}
				// The progress dialog is closed on every outcome, including the success path that
				// finishes the screen.
				stopProgressDialog();
			}
		}
	};

	/**
	 * Submission requires all four fields to be non-empty after trimming and the phone number to
	 * match the mobile pattern. For example, "13812345678" passes: a 1, then 3, then nine more
	 * digits make eleven characters. "12812345678" fails because its second digit is below 3.
	 */
	public void cheakInfo() {
		name = add_address_name.getText().toString().trim();
		tel = add_address_tel.getText().toString().trim();
		info = add_address_info.getText().toString().trim();
		area = add_address_area.getText().toString().trim();
		if ("".equals(name) || "".equals(area) || "".equals(tel)
				|| "".equals(info)) {
			showToast(getString(R.string.add_address_not_null));
		} else {
			// 手机号验证
			Pattern p = Pattern.compile("^[1][3-9]\\d{9}$");
			Matcher matcher = p.matcher(tel);
			// Because the pattern is anchored with ^ and $, find succeeds only when the whole
			// string matches.
			if (matcher.find()) {
				commit();
			} else {
				showToast("请输入正确的手机号码");
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks on any other view are ignored.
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
