/*
 * Sends the user's feedback to the server. Both the send button and releasing Enter in the text
 * box refuse empty text and otherwise call fillData. fillData reads the text on the main thread
 * and queues a pool task. That task posts the text with the platform id, business id and stored
 * user id, parses the reply into the shared callback field, and always sends message 1000 to the
 * handler. The handler reports success and closes the screen on code "1", and reports failure
 * otherwise. A text watcher keeps the character counter in step with every edit.
 */
package com.renrorio.ynbh.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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

import org.json.JSONException;

/**
 * Feedback screen: the user types a message (a counter shows its length against 80) and posts
 * it; the server's result code comes back through the handler on the main thread.
 */
public class LeaveMessageActivity extends StsActivity {
	private ImageView backImage;
	private TextView title,send;
	private EditText contentEdt;
	String memberId,content;
	private String callback;
	private ThreadPoolManager manager;
	TextView tv_et_count_id;
	// 返回按钮监听器
	private View.OnClickListener backOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	// 发送按钮监听器
	private View.OnClickListener sendOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only an exactly empty text is refused; text made only of spaces is still sent.
			if (!"".equals(contentEdt.getText().toString())) {
				fillData();
			} else {
				showToast(getString(R.string.leave_msg_first));
			}
		}
	};

	private TextWatcher editCommentTextWatcherListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			content = contentEdt.getText().toString();
			// Rebuilt on every edit from the full text, for example 12 characters show "12/80" in
			// the normal content color.
			tv_et_count_id.setText(content.length()+"/80");
			tv_et_count_id.setTextColor(Color.parseColor(getString(R.color.content)));
			// At 80 or more characters the label is pinned to "80/80" in red, so 85 characters
			// still read "80/80".
			if(content.length() >= 80){
				tv_et_count_id.setText("80/80");
				tv_et_count_id.setTextColor(Color.RED);
			}
			Log.i("writingcount", content+"");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000: // 提交结果
				// The code can be null when no reply was parsed; "1".equals(null) is false, so
				// that case shows the failure toast.
				String code = (String) msg.obj;
				// Only "1" counts as success; "2" and every other value show the same failure
				// toast.
				if ("1".equals(code)) {
					showToast(getString(R.string.commit_success));
					finish();
				}else  if ("2".equals(code)) {
					showToast(getString(R.string.commit_fail));
				}else{
					showToast(getString(R.string.commit_fail));
				}
				// The box is cleared after a failure as well, so the user must retype the message
				// to try again.
				contentEdt.setText("");
				stopProgressDialog();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetched before init wires the listeners; fillData skips the request silently if this is
		// null.
		manager =  ThreadPoolManager.getInstance();
		setContentView(R.layout.leave_message);
		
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

	private void init() {
		tv_et_count_id = (TextView)findViewById(R.id.tv_et_count_id);
		
		title = (TextView) findViewById(R.id.page_title);
		backImage = (ImageView) findViewById(R.id.back_img_id);
		send = (TextView) findViewById(R.id.commit_message);
		contentEdt = (EditText) findViewById(R.id.editText_write_comment);
		setEvent();
	}

	private void setEvent() {

		title.setText(getResources().getString(R.string.leave_message_title));
		contentEdt.setHint("请在这里填写您对"+getString(R.string.app_name)+"的意见或建议");

		// Read once here; the request reads the user id again from preferences at send time.
		memberId = SharePerfenceUtil.getUserInfo(getApplicationContext()).getId();
		content = contentEdt.getText().toString();

		send.setOnClickListener(sendOnClickListener);
		backImage.setVisibility(View.VISIBLE);
		backImage.setOnClickListener(backOnClickListener);
		contentEdt.addTextChangedListener(editCommentTextWatcherListener);
		revampSoftKeyboardButton();
	}

	/**
	 * <li>功能描述：把软键盘的回车功能改为确认button
	 */
	private void revampSoftKeyboardButton() {
		contentEdt.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acting only on ACTION_UP sends once per press instead of on both the down and
				// the up event.
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) { // 用户抬起enter键时
					colseKey();
					if (!"".equals(contentEdt.getText().toString())) {
						fillData();
					} else {
						showToast(getString(R.string.leave_msg_first));
					}
				}
				// Returning false leaves the key event unconsumed, so the EditText still runs its
				// own Enter handling.
				return false;
			}
		});
	}

	/**
	 * <li>功能描述：隐藏输入法
	 */
	private void colseKey() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(contentEdt.getWindowToken(), 0);
	}

	private void fillData() {
		// Offline, no task is queued; the user gets a toast and the progress dialog is stopped
		// right away.
		if (isNetworkConnected(getApplicationContext())) {
			if(manager!=null){
				final String text = contentEdt.getText().toString();
				manager.addTask(new Runnable() {
					@Override
					public void run() {
						HttpUtil httpUtil = new HttpUtil();
						Map<String, String> pram = new HashMap<String, String>();
						pram.put("platform_id", getString(R.string.platform_id));
						pram.put("business_id", getString(R.string.business_id));
						pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
						// The text was read from the view on the main thread when the send was
						// started.
						pram.put("content", text);
						String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.feedback_url)), pram);
						// A null or empty reply, or a JSONException, leaves callback unchanged.
						// The next message then carries the previous send's code, or null on the
						// first send.
						if ( res != null) {
							try {
								if(!"".equals(res)){
									callback = Utils.analyCheck(res);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Sent on every path through the task, so the handler always runs and
						// restores the screen.
						Message msg = Message.obtain();
						msg.obj = callback;
						msg.what = 1000;
						handler.sendMessage(msg);
					}
				});
			}
		} else {
			showToast(getString(R.string.net_work_not_use));
			stopProgressDialog();
		}
	}

}
