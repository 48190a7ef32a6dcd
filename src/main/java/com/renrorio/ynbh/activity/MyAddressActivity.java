/*
 * Lists the user's delivery addresses and, unless opened with type "1", lets a tapped row be
 * handed back to the caller. On each resume with a network, and on each tap of the refresh text,
 * getAddressList posts a request on a thread pool. The worker parses the reply and sends the list
 * to the handler with what 11; the handler shows or hides the empty view and rebuilds the adapter.
 * A receiver for "ynbh.address_del", registered in onCreate and unregistered in onDestroy, edits
 * addressList and rebuilds the adapter. The type extra decides whether rows can be picked and
 * whether going back sets result 601.
 */
package com.renrorio.ynbh.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.renrorio.ynbh.R;
import com.renrorio.ynbh.adapter.MyAddressAdapter;
import com.renrorio.ynbh.beans.Address;
import com.renrorio.ynbh.utils.HttpUtil;
import com.renrorio.ynbh.utils.SharePerfenceUtil;
import com.renrorio.ynbh.utils.ThreadPoolManager;
import com.renrorio.ynbh.utils.Utils;
import com.renrorio.ynbh.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 我的收获地址页面
 * 
 */
public class MyAddressActivity extends StsActivity implements View.OnClickListener{
	ListView myaddress_lv_id = null;
	MyAddressAdapter adapter;
	ImageView back_img_id;
	ImageView addAddress;
	TextView page_title;
	/**
	 * Replaced by each fetch and read by the adapter, the item listener and the receiver, so its
	 * positions line up with the ListView rows.
	 */
	List<Address> addressList = new ArrayList<Address>();
	String total,callback;
	/**
	 * Stays "" unless the intent carries a type extra; any value other than "1" enables picking a
	 * row.
	 */
	String type = "";
	CustomProgressDialog progressDialog;
	ThreadPoolManager manager;
	RelativeLayout show_noData;//界面没有数据
	RelativeLayout show_noNetwork;//没有联网
	TextView update_data;
	TextView s_button_ids;//刷新按钮

	/**
	 * This field is never read.
	 */
	Boolean isUpdate = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.activity_myaddress);
		registerBoradcastReceiver();
		// getIntentData must run before initview, which reads type to decide on the item listener.
		getIntentData();
		findViewById();
		initview();
		initlistener();
		
	}
	
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	};
	protected void onResume() {
		JPushInterface.onResume(this);
		super.onResume();
		// The list is fetched again on every resume, so an address added in AddAddressActivity
		// shows up on return.
		if(isNetworkConnected(getApplicationContext())){//有网络
			show_noNetwork.setVisibility(View.GONE);
			addAddress.setEnabled(true);
			startProgressDialog();
			getAddressList();
		}else{//没有网络
			show_noNetwork.setVisibility(View.VISIBLE);
			addAddress.setEnabled(false);
		}
	};
	private void initlistener() {
		back_img_id.setOnClickListener(this);
		addAddress.setOnClickListener(this);
		update_data.setOnClickListener(this);
	}

	private void showAdapter(String adapterType) {
		// The adapter gets the stored user id, the list view, the progress dialog and a mode
		// string: "" after a fetch or a type "3" broadcast, and "1" after a deletion or a type "2"
		// broadcast.
		adapter = new MyAddressAdapter(MyAddressActivity.this, addressList, myaddress_lv_id,SharePerfenceUtil.getUserInfo(getApplicationContext()).getId(),adapterType,progressDialog);
		myaddress_lv_id.setAdapter(adapter);
	}

	private void initview() {
		back_img_id.setVisibility(View.VISIBLE);
		progressDialog = new CustomProgressDialog(getApplicationContext());
		page_title.setVisibility(View.VISIBLE);
		addAddress.setVisibility(View.VISIBLE);
		addAddress.setImageResource(R.drawable.add_address_btn);
		page_title.setText(R.string.address_title);
		if(!"1".equals(type)){
			myaddress_lv_id.setOnItemClickListener(listViewOnItemClickListener);
		}
	}
	
	private void findViewById() {
		myaddress_lv_id = (ListView) findViewById(R.id.myaddress_lv_id);
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		// The add button reuses the header image with id search_img_id.
		addAddress = (ImageView) findViewById(R.id.search_img_id);
		show_noData = (RelativeLayout) findViewById(R.id.show_noData);
		show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
		update_data = (TextView) findViewById(R.id.update_data);
	}

	private void getIntentData() {
		if(getIntent().hasExtra("type")){
			type = getIntent().getStringExtra("type");
		}
	}

	/**
	 * 进行广播的注册，用于删除地址
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("ynbh.address_del");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager = null;
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mBroadcastReceiver);
	}
	private void getAddressList(){
		// Each call starts with an empty list.
		addressList = new ArrayList<Address>();
		manager.addTask(new Runnable() {
			public void run() {
				String res = null;
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
				res = httpUtil.doPost(getString(R.string.ip)+getString(R.string.getAddressList_url),pram);
				// For a null or empty reply, or when parsing throws, addressList stays the empty
				// list created at the start of the call, so the handler shows the no-data view.
				if(null!=res&&!"".equals(res)){
					try {
						addressList = Utils.analyAddress(res);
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
	 /**
	  * Created when the activity is constructed on the main thread, so messages from the pool
	  * worker are handled on that thread, where views can be touched.
	  */
	 Handler handler  = new Handler(){
		 @Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 11){
				addressList = (ArrayList<Address>)msg.obj;
				if(addressList!=null && addressList.size()>0){
					show_noData.setVisibility(View.GONE);
					showAdapter("");
				}else{
					show_noData.setVisibility(View.VISIBLE);
					showAdapter("");
				}
				stopProgressDialog();
			}else if(msg.what == 0){
				// Sent only by an offline refresh; the dialog is dismissed 500 ms later instead of
				// at once.
				new Timer().schedule(new TimerTask() {
					public void run() {
						stopProgressDialog();
					}
				}, 500);
			}
		}
	 };
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_data:
	    	   // The dialog starts before the network check, so both branches must end it: the
	    	   // online branch through the what 11 message, the offline one through message 0.
	    	   startProgressDialog();
	   		   if(isNetworkConnected(getApplicationContext())){//有网络
	   				show_noNetwork.setVisibility(View.GONE);
	   				addAddress.setEnabled(true);
	   			    getAddressList();
	   			}else{//没有网络
	   				show_noNetwork.setVisibility(View.VISIBLE);
	   				handler.sendEmptyMessage(0);
	   				addAddress.setEnabled(false);
	   			}
			break;
		case R.id.back_img_id:
			// Result 601 is set only in pick mode, the same as in onKeyDown.
			if(!type.equals("1")){
				setResult(601);
			}
			finish();
			break;
		case R.id.search_img_id:
			Intent intent = new Intent();
			// The mode is passed on so AddAddressActivity gets the same type.
			intent.putExtra("type", type);
			intent.setClass(getApplicationContext(), AddAddressActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	/**
	 * 监听返回键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
        	if(!type.equals("1")){
				setResult(601);
			}
        	finish();
        }
        return super.onKeyDown(keyCode, event);
	}
	/**
	 * 地址管理—广播接收者
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			String action = intent.getAction();
			// 删除地址
			if (action.equals("ynbh.address_del")) {
				// This local type is the broadcast's own extra and hides the activity's type
				// field.
				String type =  intent.getStringExtra("type");
				if("1".equals(type)){
					// The id extra is used as a list index: "2" removes the third entry, and a
					// value out of range or not a number is ignored.
					String id = intent.getStringExtra("id");
					if(addressList!=null && addressList.size()>0){
						int index = parseIndex(id);
						if(index >= 0 && index < addressList.size()){
							addressList.remove(index);
							showAdapter("1");
						}
					}else{
						showToast(getString(R.string.not_address_data));
					}
				}else if("2".equals(type)){
					showAdapter("1");
				}else if("3".equals(type)){
					showAdapter("");
				}
			}
		}
	};
	/**
	 * Returns -1 for null or non-numeric text, because Integer.parseInt throws
	 * NumberFormatException in both cases.
	 */
	private int parseIndex(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
	/**
	 * 列表项点击事件
	 */
	private AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pontion, long id) {
			Intent intent  = new Intent();
			// The row position indexes addressList directly. The caller gets result 600 with the
			// id and one info string joining contact, phone, area and address with three spaces
			// between them.
			intent.putExtra("id", addressList.get(pontion).getId());
			intent.putExtra("info", addressList.get(pontion).getContact()+"   "+addressList.get(pontion).getTel()+"   "+addressList.get(pontion).getArea()+"   "+addressList.get(pontion).getAddress());
			MyAddressActivity.this.setResult(600, intent);
			MyAddressActivity.this.finish();
		}
	};

}
