/*
 * Shows the signed-in user's cart, grouped by merchant, and hands the whole cart to
 * SubmitOrderActivity at checkout. Each onResume queues getCartList on the shared thread pool. The
 * worker posts the parsed list, or null, to handler on the main thread. The handler installs that
 * list in both list and Constant.cacheOrderlist, rebuilds SubmitOrderAdapter and sums the total.
 * An "ynbh.submitorder_update" broadcast re-runs showTotalPrice after a quantity change. Checkout
 * sets the static flags flag, isSelect and isAllSelect together, and being public static they can
 * be read from other screens.
 */
package com.renrorio.ynbh.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.renrorio.ynbh.R;
import com.renrorio.ynbh.adapter.SubmitOrderAdapter;
import com.renrorio.ynbh.beans.Order;
import com.renrorio.ynbh.constant.Constant;
import com.renrorio.ynbh.utils.HttpUtil;
import com.renrorio.ynbh.utils.SharePerfenceUtil;
import com.renrorio.ynbh.utils.ThreadPoolManager;
import com.renrorio.ynbh.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 我的购物车：按商家分组显示，结算时整车交给提交订单页
 */
public class MyShopCarActivity extends StsActivity implements View.OnClickListener {
	/** 结算中：整车已交给提交订单页，SubmitOrderActivity 关闭时还原 */
	public static boolean flag = false;
	/** 已选商品、全选（结算时整车选中） */
	public static boolean isSelect = false;
	public static boolean isAllSelect = false;

	ThreadPoolManager manager;
	ImageView back_img_id;
	TextView page_title, shopcar_totalprice, submit_order;
	ListView myShopcar_lv_id;
	SubmitOrderAdapter adapter;
	/**
	 * Starts empty, so showTotalPrice and onClick see size 0 before the first reply. Each
	 * successful reply replaces the whole list, and that same object is published as
	 * Constant.cacheOrderlist.
	 */
	List<Order> list = new ArrayList<Order>();
	/**
	 * This is the unrounded sum from the last showTotalPrice; rounding happens only when the sum
	 * is displayed or passed to checkout.
	 */
	double totalPrice = 0;

	// 数量改动后（店铺小计已改）重算合计
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("ynbh.submitorder_update".equals(intent.getAction())) {
				showTotalPrice();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.activity_myshopcar);
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		shopcar_totalprice = (TextView) findViewById(R.id.shopcar_totalprice);
		submit_order = (TextView) findViewById(R.id.submit_order);
		myShopcar_lv_id = (ListView) findViewById(R.id.myShopcar_lv_id);
		back_img_id.setVisibility(View.VISIBLE);
		page_title.setText(R.string.my_shop_car);
		back_img_id.setOnClickListener(this);
		submit_order.setOnClickListener(this);
		// The receiver is registered in onCreate and unregistered in onDestroy, so it stays
		// registered while another screen is on top of this one.
		registerReceiver(mBroadcastReceiver, new IntentFilter("ynbh.submitorder_update"));
	}

	@Override
	protected void onResume() {
		JPushInterface.onResume(this);
		super.onResume();
		// 提交订单后购物车会变，每次回到本页都重新取
		if (isNetworkConnected(getApplicationContext())) {
			startProgressDialog();
			getCartList();
		} else {
			// Without a connection, the list and total from the previous load stay on screen
			// unchanged.
			showToast(getString(R.string.net_work_not_use));
		}
	}

	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Two receivers are released here: this activity's own, and the adapter's, which is
		// dropped through unregisterBoradcastReceiver.
		unregisterReceiver(mBroadcastReceiver);
		if (adapter != null) {
			adapter.unregisterBoradcastReceiver();
		}
		manager = null;
	}

	/**
	 * Runs on a pool thread and posts the platform, business and user ids. It parses the reply
	 * with Utils.analygetOrderList and sends one message tagged 1000 whether or not parsing
	 * succeeded.
	 */
	private void getCartList() {
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
				String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.getCartList_url)), pram);
				// Stays null for an empty reply or a JSON error, and the handler reports both with
				// the same server_getfail toast.
				List<Order> cart = null;
				if (res != null && !"".equals(res)) {
					try {
						cart = Utils.analygetOrderList(res, "getCartList");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.obj = cart;
				msg.what = 1000;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Built by a field initializer during construction on the main thread, so the no-argument
	 * Handler binds to the main looper and handleMessage may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1000) {
				stopProgressDialog();
				// A null result keeps the previous list, adapter and total as they were.
				if (msg.obj == null) {
					showToast(getString(R.string.server_getfail));
					return;
				}
				list = (List<Order>) msg.obj;
				// 数量对话框按位置改 Constant.cacheOrderlist，它须是显示的这份
				Constant.cacheOrderlist = list;
				// The previous adapter's receiver is released before that adapter is discarded.
				if (adapter != null) {
					adapter.unregisterBoradcastReceiver();
				}
				adapter = new SubmitOrderAdapter(MyShopCarActivity.this, list, null);
				myShopcar_lv_id.setAdapter(adapter);
				showTotalPrice();
				// An empty cart still installs an empty adapter and shows "0.0" before the toast.
				if (list.size() == 0) {
					showToast(getString(R.string.shopcar_not_data));
				}
			}
		}
	};

	/** 合计：各店商品小计之和（运费在提交订单页另加） */
	private void showTotalPrice() {
		// Entries whose getTotalPrice is null or empty count as zero. For example, shop totals
		// "12.5", "" and "3.25" sum to 15.75, which is shown as "15.75".
		totalPrice = 0;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getTotalPrice() != null && !"".equals(list.get(i).getTotalPrice())) {
				totalPrice += Double.parseDouble(list.get(i).getTotalPrice());
			}
		}
		shopcar_totalprice.setText("" + subTwoNum(totalPrice));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img_id:
			finish();
			break;
		case R.id.submit_order:
			if (list.size() == 0) {
				showToast(getString(R.string.shopcar_not_data));
				break;
			}
			// 有需要配送的商品时要填收货地址
			String claim = "2";
			for (int i = 0; i < list.size(); i++) {
				if ("1".equals(list.get(i).getNature())) {
					claim = "1";
				}
			}
			// These are set before startActivity, so they are already in place when
			// SubmitOrderActivity is created.
			flag = true;
			isSelect = true;
			isAllSelect = true;
			Constant.cacheOrderlist = list;
			Intent it = new Intent(this, SubmitOrderActivity.class);
			// The total is rounded to two places here, so 15.754 is passed as 15.75. fromCart is
			// the string "1", not a boolean.
			it.putExtra("totalPrice", subTwoNum(totalPrice).doubleValue());
			it.putExtra("fromCart", "1");
			it.putExtra("claim", claim);
			startActivity(it);
			break;
		default:
			break;
		}
	}
}
