/*
 * Shows the details of one order. onCreate reads orderId from the launching intent and, when
 * online, queues getOrderInfo on the shared thread pool. The worker sends the parsed Order, or
 * null, to handler on the main thread. The handler fills the header text views and builds an
 * OrderItemAdapter for the order's item list. The order loads only in onCreate, so returning to
 * this screen does not refresh it.
 */
package com.renrorio.ynbh.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.renrorio.ynbh.R;
import com.renrorio.ynbh.adapter.OrderItemAdapter;
import com.renrorio.ynbh.beans.Order;
import com.renrorio.ynbh.utils.HttpUtil;
import com.renrorio.ynbh.utils.SharePerfenceUtil;
import com.renrorio.ynbh.utils.StringUtil;
import com.renrorio.ynbh.utils.ThreadPoolManager;
import com.renrorio.ynbh.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 订单详情：订单号、下单时间、电话、备注、商家、商品和总价
 */
public class OrderInfoActivity extends StsActivity {
	ThreadPoolManager manager;
	/**
	 * Taken from the "orderId" extra and sent unchanged as the request parameter; a missing extra
	 * leaves it null.
	 */
	String orderId;
	ImageView back_img_id;
	TextView page_title, order_number, order_time, order_tel, order_remark, order_merchant, totalPrice;
	ListView order_listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.order_info);
		orderId = getIntent().getStringExtra("orderId");
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		order_number = (TextView) findViewById(R.id.order_number);
		order_time = (TextView) findViewById(R.id.order_time);
		order_tel = (TextView) findViewById(R.id.order_tel);
		order_remark = (TextView) findViewById(R.id.order_remark);
		order_merchant = (TextView) findViewById(R.id.order_merchant);
		totalPrice = (TextView) findViewById(R.id.totalPrice);
		order_listView = (ListView) findViewById(R.id.order_listView);
		back_img_id.setVisibility(View.VISIBLE);
		page_title.setText(R.string.order_info_title);
		back_img_id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Offline, only the toast appears, and every field keeps its layout default.
		if (isNetworkConnected(getApplicationContext())) {
			startProgressDialog();
			getOrderInfo();
		} else {
			showToast(getString(R.string.net_work_not_use));
		}
	}

	@Override
	protected void onResume() {
		// The push library's lifecycle hooks are called in matching pairs, here and in onPause.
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

	/**
	 * Runs on a pool thread. It posts the platform, business and user ids with orderId, parses the
	 * reply with Utils.analyOrderInfo, and sends one message tagged 1000 whether or not parsing
	 * worked.
	 */
	private void getOrderInfo() {
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
				pram.put("orderId", orderId);
				String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.getOrderInfo_url)), pram);
				// Stays null for an empty reply or a JSON error, and the handler reports both with
				// the order_wrong toast.
				Order order = null;
				if (res != null && !"".equals(res)) {
					try {
						order = Utils.analyOrderInfo(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.obj = order;
				msg.what = 1000;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Built on the main thread by a field initializer, so it runs on the main looper and may
	 * update views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1000) {
				stopProgressDialog();
				Order order = (Order) msg.obj;
				if (order == null) {
					showToast(getString(R.string.order_wrong));
					return;
				}
				order_number.setText(order.getOrderNum());
				// The creation time is reformatted with StringUtil.pareData only when it is
				// present; otherwise order_time keeps its layout text.
				if (order.getCreate_time() != null && !"".equals(order.getCreate_time())) {
					order_time.setText(StringUtil.pareData(order.getCreate_time()));
				}
				order_tel.setText(order.getTel());
				order_remark.setText(order.getRemark());
				order_merchant.setText(order.getName());
				// The total is shown exactly as the server string, with no rounding or parsing.
				totalPrice.setText(order.getTotalPrice());
				// Besides the item list, the adapter receives the order's pay and used values and
				// its order number, which are shared by every row.
				order_listView.setAdapter(new OrderItemAdapter(OrderInfoActivity.this, order.getOrderList(),
						order.getPay(), order.getUsed(), order.getOrderNum()));
			}
		}
	};
}
