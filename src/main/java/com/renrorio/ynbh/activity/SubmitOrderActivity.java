/*
 * Shows the cached order groups, their summed price plus freight, a phone field and a delivery
 * address, then submits the order and starts payment. onCreate reads intent extras, binds views,
 * fills the phone and totals from cached data and registers two broadcast receivers. onResume
 * either shows the address passed in or fetches the default address on the thread pool, with the
 * reply coming back to the handler as message 11. A pay tap checks the phone and address, setJS
 * turns the cached groups into the orderInfo array and remark object, and submitOrderInfo posts
 * them on the thread pool. The reply comes back as message 12, which starts PayUtil; js, remarkjs,
 * backOrder, id, info and canclick are shared between the UI thread and these tasks.
 */
package com.renrorio.ynbh.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.renrorio.ynbh.R;
import com.renrorio.ynbh.adapter.SubmitOrderAdapter;
import com.renrorio.ynbh.beans.Address;
import com.renrorio.ynbh.beans.Order;
import com.renrorio.ynbh.beans.PayBean;
import com.renrorio.ynbh.constant.Constant;
import com.renrorio.ynbh.utils.HttpUtil;
import com.renrorio.ynbh.utils.PayUtil;
import com.renrorio.ynbh.utils.SharePerfenceUtil;
import com.renrorio.ynbh.utils.ThreadPoolManager;
import com.renrorio.ynbh.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitOrderActivity extends StsActivity implements
		View.OnClickListener {
	SubmitOrderAdapter adapter;
	List<Order> list = new ArrayList<Order>();
	ThreadPoolManager manager;
	ListView submitorder_lv_id;
	ImageView back_img_id;
	TextView page_title, submitorder_totalprice;
	/**
	 * Static, so it is shared by every instance; set from the "totalPrice" extra and raised by
	 * type "1" broadcasts. showTotalPrice uses a local of the same name and does not change it.
	 */
	static Double totalPrice;
	String ida;
	Order backOrder;
	TextView show_postage;
	/**
	 * Collects one object per ordered item across setJS; message 12 replaces it with a new array
	 * so a later submission starts empty.
	 */
	JSONArray js = new JSONArray();
	/**
	 * Maps a group's e_uid to its remark; only the declaration creates it, so keys from an earlier
	 * submission stay and a repeated e_uid overwrites its value.
	 */
	JSONObject remarkjs = new JSONObject();
	/**
	 * Freight summed by showTotalPrice; a non-zero value adds a freight suffix to the price text.
	 */
	double yunfei = 0;
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// For type "1", "money" is added to totalPrice; it must be present and numeric, since
			// "" + null gives "null" and parseDouble throws. Example: totalPrice 20.0 and money
			// "5.5" give 25.5; with yunfei 8.0 the text is subTwoNum(33.5) followed by "(运费：8.0)".
			if (intent.getAction().equals("ynbh.submitorder_update")) {
				String type = intent.getStringExtra("type");
				if ("1".equals(type)) {
					String tempprice = intent.getStringExtra("money");
					totalPrice = totalPrice
							+ Double.parseDouble(""
									+ tempprice);
					if(yunfei!=0){
						submitorder_totalprice.setText(subTwoNum(totalPrice+yunfei)+"(运费："+yunfei+")");
					}else{
						submitorder_totalprice.setText("" + subTwoNum(totalPrice));
					}
				} else if ("2".equals(type)) {

				}
			}
		}
	};
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Rebuilds the adapter over the same list with the broadcast's type. The old adapter's
			// receiver is unregistered first so it stops reacting once replaced.
			if (intent.getAction().equals("ynbh.update_cart")) {
				String type = intent.getStringExtra("type");
				if (adapter != null) {
					adapter.unregisterBoradcastReceiver();
				}
				adapter = new SubmitOrderAdapter(SubmitOrderActivity.this,
						list, type);
				submitorder_lv_id.setAdapter(adapter);
			}
		}
	};
	private AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long itemId) {
			Intent intent = new Intent(SubmitOrderActivity.this,
					GoodsInfoActivity.class);
			if (isNetworkConnected(getApplicationContext())) {
				// The size check skips clicks on positions the list no longer holds.
				if (list != null && list.size() > position) {
					intent.putExtra("goodsid", list.get(position).getId());
					startActivity(intent);
				}
			} else {
				showToast(getString(R.string.net_work_not_use));
			}
		}
	};
	String usertel;
	EditText tel;
	String callback;
	String result;
	String info;
	TextView address_info;
	static List<Address> addressList;
	RelativeLayout add_address, show_address;
	String id;
	LinearLayout pay;
	String fromCart;
	String out_trade_no;
	String claim;

	/**
	 * getIntentData must run before findViewById, which shows totalPrice; setEvent needs the bound
	 * views, and initlistener sets listeners only after the views exist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.activity_submitorder);
		getIntentData();
		findViewById();
		setEvent();
		registerBoradcastReceiver();
		initlistener();
	}

	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("ynbh.submitorder_update");
		registerReceiver(mBroadcastReceiver, myIntentFilter);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ynbh.update_cart");
		registerReceiver(broadcastReceiver, intentFilter);
	}

	private void initlistener() {
		// 返回
		back_img_id.setOnClickListener(this);
		pay.setOnClickListener(this);
		add_address.setOnClickListener(this);
		show_address.setOnClickListener(this);
	}

	private void findViewById() {
		submitorder_lv_id = (ListView) findViewById(R.id.submitorder_lv_id);
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		submitorder_totalprice = (TextView) findViewById(R.id.totalPrice);
		pay = (LinearLayout) findViewById(R.id.pay);
		add_address = (RelativeLayout) findViewById(R.id.add_address);
		show_address = (RelativeLayout) findViewById(R.id.show_address);
		back_img_id.setVisibility(View.VISIBLE);
		page_title.setVisibility(View.VISIBLE);
		page_title.setText(R.string.submitorder_title);
		address_info = (TextView) findViewById(R.id.address_info);
		// Shows the intent's total at first; showTotalPrice in setEvent then overwrites it with
		// the sum of the cached groups.
		submitorder_totalprice.setText("" + subTwoNum(totalPrice));
		show_postage = (TextView) findViewById(R.id.show_postage);
	}

	private void setEvent() {
		tel = (EditText) findViewById(R.id.tel);
		try {
			usertel = SharePerfenceUtil.getUserInfo(getApplicationContext())
					.getTel();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A missing or empty saved phone leaves the field blank for the user to fill.
		if (usertel != null && !"".equals(usertel)) {
			tel.setText(usertel);
		} else {
			tel.setText("");
		}
		showTotalPrice();
		// list is the same object as Constant.cacheOrderlist, and the adapter is only created when
		// it has items.
		list = Constant.cacheOrderlist;
		if (list != null && list.size() > 0) {
			adapter = new SubmitOrderAdapter(this, list, null);
			submitorder_lv_id.setAdapter(adapter);
		}
	}

	/**
	 * Posts def=1 with the user id to fetch the default address. Message 11 is sent even when the
	 * reply is null or fails to parse; it then carries whatever addressList holds, which onResume
	 * has just set to an empty list, so the add-address row is shown.
	 */
	private void getDefAddress() {
		if (manager != null)
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					pram.put("def", "1");
					pram.put(
							"uid",
							SharePerfenceUtil.getUserInfo(
									getApplicationContext()).getId());
					String res = httpUtil.doPost(
							getString(R.string.ip).concat(
									getString(R.string.getAddressList_url)),
							pram);
					if (res != null) {
						try {
							if (!"".equals(res)) {
								addressList=Utils.analyAddress(res);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg = Message.obtain();
					msg.obj = addressList;
					msg.what = 11;
					handler.sendMessage(msg);
				}
			});
	}

	@Override
	protected void onResume() {
		JPushInterface.onResume(this);
		super.onResume();
		// With claim "2" both address rows stay hidden and pay skips the address check. Otherwise
		// an id from the intent or from onActivityResult shows the saved info, and without one the
		// default address is fetched.
		if (claim!=null&&"2".equals(claim)) {
			add_address.setVisibility(View.GONE);
			show_address.setVisibility(View.GONE);
		}else{
			if (id != null && !"".equals(id)) {
				add_address.setVisibility(View.GONE);
				show_address.setVisibility(View.VISIBLE);
				address_info.setText(""+info);
			} else {
				addressList = new ArrayList<Address>();
				getDefAddress();
			}
		}
	}

	/**
	 * Built during activity construction, so it runs on the main thread and may touch views; the
	 * worker tasks send messages 11 and 12 here.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 11:
				addressList = (ArrayList<Address>) msg.obj;
				if (addressList == null || addressList.size() <= 0) {
					add_address.setVisibility(View.VISIBLE);
					show_address.setVisibility(View.GONE);
				} else {
					// The first address in the reply is the default; its contact, tel, area and
					// address are joined with three spaces, and its id is kept for the submit
					// request.
					info = addressList.get(0).getContact() + "   "
							+ addressList.get(0).getTel() + "   "
							+ addressList.get(0).getArea() + "   "
							+ addressList.get(0).getAddress();
					address_info.setText("" + info);
					// 记录地址ID
					id = addressList.get(0).getId();
					add_address.setVisibility(View.GONE);
					show_address.setVisibility(View.VISIBLE);
				}
				stopProgressDialog();
				break;
			case 12:
				// Pay taps are enabled again, and js is emptied so a retry does not send the same
				// items twice.
				canclick = true;
				stopProgressDialog();
				js = new JSONArray();
				if (backOrder != null && !"".equals(backOrder)) {
					// State "1" means the order was created. The pay item name comes from the
					// reply, or else from the first cached group. payBean stays null if both are
					// unavailable.
					if ("1".equals(backOrder.getState())) {
						// 跳转到支付页面
						showToast(getString(R.string.do_succeed));
						if (isNetworkConnected(getApplicationContext())) {
							PayBean payBean = null;
							if (!"".equals(backOrder.getTotalPrice())
									&& !"".equals(backOrder.getOrderNum())) {
								if (!"".equals(backOrder.getName())
										&& backOrder.getName() != null) {
									Log.d("ok", "yunfei====>>>"+backOrder.getFreight());
									payBean = new PayBean(backOrder.getName(),backOrder.getTotalPrice(),backOrder.getOrderNum());
								} else if (Constant.cacheOrderlist.size() != 0) {
									payBean = new PayBean(Constant.cacheOrderlist.get(0).getName(), backOrder.getTotalPrice(),backOrder.getOrderNum());
								}
								Log.d("ok", "price===>>>"+backOrder.getTotalPrice());
								new PayUtil(SubmitOrderActivity.this, payBean).zhiFuBaoPay();
							} else {
								showToast(getString(R.string.order_wrong));
							}
						} else {
							showToast(getString(R.string.net_work_not_use));
						}
					} else if ("2".equals(backOrder.getState())) {
						showToast(getString(R.string.do_fial));
					} else {
						showToast(getString(R.string.do_fial));
					}
				} else {
					showToast(getString(R.string.do_fial));
				}
				// 设置点击
				canclick = true;
				break;
			}
		}
	};

	/**
	 * For each group, each item becomes {e_uid, gid, number}, and the group's remark is stored
	 * under its e_uid. Example: groups holding 2 and 1 items add 3 objects to js and up to 2
	 * remark entries.
	 */
	private void setJS() {
		List<Order> orderlist = Constant.cacheOrderlist;
		for (int i = 0; i < orderlist.size(); i++) {
			List<Order> itemOrderlist = orderlist.get(i).getOrderList();
			if (itemOrderlist.size() > 0) {
				for (int j = 0; j < itemOrderlist.size(); j++) {
					JSONObject jso = new JSONObject();
					Double price = 0.0;
					price = Double.parseDouble(itemOrderlist.get(j).getPrice()
							.toString());
					try {
						jso.put("e_uid", itemOrderlist.get(j).getE_uid());// 商家ID
						jso.put("gid", itemOrderlist.get(j).getGid());// 商品ID
						jso.put("number", itemOrderlist.get(j).getCount());// 商品数量
					} catch (JSONException e) {
						e.printStackTrace();
					}
					js.put(jso);
				}
			}
			if (orderlist.get(i) != null && orderlist.get(i).getE_uid() != null
					&& orderlist.get(i).getRemark() != null) {
				try {
					remarkjs.put(orderlist.get(i).getE_uid(),
							orderlist.get(i).getRemark());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/* 提交订单 */
	private void submitOrderInfo() {
		// setJS runs on the UI thread before the task is queued, so js and remarkjs are complete
		// when the worker reads them.
		setJS();
		// 禁止点击
		canclick = false;
		startProgressDialog();
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
				if (remarkjs.length() > 0) {
					pram.put("remark", remarkjs.toString());
				}
				pram.put("fromCart", fromCart);
				pram.put("orderInfo", js.toString());
				// claim "1" from the intent sends claim "2" with the address id; any other value
				// sends claim "1" without an address.
				if ("1".equals(claim)) {
					pram.put("claim", "2");
					pram.put("address", id);
				} else {
					pram.put("claim", "1");
				}
				pram.put("tel", usertel);
				// Cleared before the request so a null reply or a parse failure reaches message 12
				// as null and shows the failure toast.
				backOrder = null;
				String res = httpUtil.doPost(getString(R.string.ip)
						.concat(getString(R.string.submitOrder_url)), pram);
				if (res != null) {
					try {
						if (!"".equals(res)) {
							Log.d("ok", "post_price=====>>"+res);
							backOrder = Utils.analySubmitOrder(res);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.obj = backOrder;
				msg.what = 12;
				handler.sendMessage(msg);
			}
		});
	}

	private void getIntentData() {
		Intent in = getIntent();
		// Missing extras leave the fields as they were. For the static totalPrice, that can be a
		// value left from an earlier instance.
		if (in.hasExtra("id")) {
			id = getIntent().getStringExtra("id");
		}
		if (in.hasExtra("totalPrice")) {
			totalPrice = getIntent().getDoubleExtra("totalPrice", 0);
		}
		if (in.hasExtra("info")) {
			info = getIntent().getStringExtra("info");
		}
		if (in.hasExtra("fromCart")) {
			fromCart = getIntent().getStringExtra("fromCart");
		}
		if (in.hasExtra("claim")) {
			claim = getIntent().getStringExtra("claim");
		}
	}

	/**
	 * Unregisters both receivers and the adapter's own receiver, and resets MyShopCarActivity's
	 * static selection flags. A null manager stops later getDefAddress calls from queueing work.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
		unregisterReceiver(broadcastReceiver);
		if (adapter != null) {
			adapter.unregisterBoradcastReceiver();
		}
		// 还原数据
		MyShopCarActivity.flag = false;
		MyShopCarActivity.isSelect = false;
		MyShopCarActivity.isAllSelect = false;
		manager = null;
	}

	/**
	 * Sums each group's total price and freight; a freight value that fails to parse is skipped.
	 * Example: totals "30" and "12.5" with freights "5" and "0" give 42.5 and yunfei 5.0, shown as
	 * subTwoNum(47.5) followed by "(运费：5.0)".
	 */
	private void showTotalPrice() {
		Double price;
		double totalPrice = 0;
		for (int i = 0; i < Constant.cacheOrderlist.size(); i++) {
			if (Constant.cacheOrderlist.get(i).getTotalPrice() != null
					&& !"".equals(Constant.cacheOrderlist.get(i).getTotalPrice())) {
				price = Double.parseDouble(Constant.cacheOrderlist.get(i)
						.getTotalPrice());
				totalPrice += price;
			}
			//运费
			if(Constant.cacheOrderlist.get(i)!=null&&Constant.cacheOrderlist.get(i).getFreight()!=null){
				try {
					yunfei+=Double.valueOf(Constant.cacheOrderlist.get(i).getFreight());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		if(yunfei!=0){
			submitorder_totalprice.setText(subTwoNum(totalPrice + yunfei)+"(运费："+yunfei+")");
		}else{
			submitorder_totalprice.setText("" + subTwoNum(totalPrice));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Guards against repeated submission while a request is in flight.
	 */
	boolean canclick = true;

	@Override
	public void onClick(View v) {
		Intent it = new Intent();
		switch (v.getId()) {
		case R.id.pay:
			if (canclick) {
				usertel = tel.getText().toString();
				if (!TextUtils.isEmpty(tel.getText())) {
					// Accepts 11 digits that start with 1 followed by 3 to 9; for example
					// "13812345678" passes and "12812345678" fails.
					Pattern p = Pattern.compile("^[1][3-9]\\d{9}$");
					Matcher matcher = p.matcher(usertel);
					if (matcher.find()) {
						if(claim!=null&&"2".equals(claim)){
							submitOrderInfo();
						}else{
							// The placeholder texts or an empty id mean no address has been chosen
							// yet.
							if (TextUtils.isEmpty(address_info.getText())
									|| address_info.getText().toString().equals("添加地址")
									|| address_info.getText().toString().equals("添加收货地址信息")
									|| id == null || id.equals("")) {
								showToast("请填写收货地址");
							} else {
								submitOrderInfo();
							}
						}
					} else {
						showToast("请输入正确的手机号码");
					}
				} else {
					showToast("请填写手机号码");
				}
			}
			break;
		case R.id.add_address:
		case R.id.show_address:
			// Writes the list back to the shared cache before the address screen opens with
			// request code 100.
			Constant.cacheOrderlist = list;
			it.setClass(getApplicationContext(), MyAddressActivity.class);
			startActivityForResult(it, 100);
			break;
		case R.id.back_img_id:
			finish();//销毁当前页面
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//详细地址
		if (resultCode == 600) {
			if (data != null) {
				if (data.hasExtra("id")) {
					id = data.getStringExtra("id");
				}
				if (data.hasExtra("info")) {
					info = data.getStringExtra("info");
					if (address_info != null) {
						address_info.setText("" + info);
					}
				}
			}
		} else if (resultCode == 601) {
			id = "";
		}
	}
}
