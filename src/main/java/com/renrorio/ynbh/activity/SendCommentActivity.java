/*
 * Lets the user write a comment on one order item and post it. gid and infoId arrive as intent
 * extras. Pressing send trims the text and rejects it if empty or offline; otherwise it shows the
 * progress dialog and queues sendComment on the shared thread pool. The worker posts the parsed
 * status string to handler, which closes the screen only on "1". On any other result the screen
 * stays open with the typed text intact, so the user can retry.
 */
package com.renrorio.ynbh.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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

import org.json.JSONException;

/**
 * 写评论：订单中一件商品（gid）的一条（infoId），成功后回到上一页
 */
public class SendCommentActivity extends StsActivity implements View.OnClickListener {
	ThreadPoolManager manager;
	String gid, infoId;
	ImageView back_img_id;
	TextView page_title, send;
	EditText editText_write_comment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.send_comment);
		gid = getIntent().getStringExtra("gid");
		infoId = getIntent().getStringExtra("infoId");
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		send = (TextView) findViewById(R.id.send);
		editText_write_comment = (EditText) findViewById(R.id.editText_write_comment);
		back_img_id.setVisibility(View.VISIBLE);
		page_title.setText(R.string.send_comment_title);
		back_img_id.setOnClickListener(this);
		send.setOnClickListener(this);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img_id:
			finish();
			break;
		case R.id.send:
			// The text is trimmed first, so input of only spaces counts as empty. The trimmed
			// text, not the raw input, is what gets sent.
			final String content = editText_write_comment.getText().toString().trim();
			// The empty check comes before the network check, and both run before the dialog is
			// shown, so a rejected press never opens a dialog.
			if ("".equals(content)) {
				showToast(getString(R.string.comment_not_null));
			} else if (!isNetworkConnected(getApplicationContext())) {
				showToast(getString(R.string.net_work_not_use));
			} else {
				startProgressDialog();
				sendComment(content);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * content is final so the anonymous Runnable can capture it. gid and infoId are read from the
	 * fields when the task runs.
	 */
	private void sendComment(final String content) {
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
				pram.put("gid", gid);
				pram.put("infoId", infoId);
				pram.put("content", content);
				String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.comment_url)), pram);
				// Stays null when there is no reply or a JSON error. The handler treats null like
				// any other value that is not "1".
				String callback = null;
				if (res != null && !"".equals(res)) {
					try {
						callback = Utils.analyCheck(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.obj = callback;
				msg.what = 1000;
				handler.sendMessage(msg);
			}
		});
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1000) {
				stopProgressDialog();
				// Calling equals on the literal works for any obj, including null or a non-String
				// value, without a cast.
				if ("1".equals(msg.obj)) {
					showToast(getString(R.string.comment_success));
					finish();
				} else {
					showToast(getString(R.string.comment_fial));
				}
			}
		}
	};
}
