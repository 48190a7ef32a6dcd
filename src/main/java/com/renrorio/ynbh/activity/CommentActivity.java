/*
 * Shows the signed-in user's orders that are still waiting for a comment. On resume, or when the
 * reload button is tapped with a network, the pending list is emptied and getOrderList posts an
 * HTTP request to the shared thread pool. The result comes back to the main thread as message
 * 1000. The handler then runs splitOrder and binds the pending orders, or shows the no-data view.
 * Tab clicks swap the list's adapter. An offline reload posts message 0, which closes the progress
 * dialog after 500 ms.
 */
package com.renrorio.ynbh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.renrorio.ynbh.R;
import com.renrorio.ynbh.adapter.OrderAdapter;
import com.renrorio.ynbh.beans.Order;
import com.renrorio.ynbh.utils.HttpUtil;
import com.renrorio.ynbh.utils.SharePerfenceUtil;
import com.renrorio.ynbh.utils.ThreadPoolManager;
import com.renrorio.ynbh.utils.Utils;
import com.renrorio.ynbh.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class CommentActivity extends StsActivity implements View.OnClickListener {
	//初始化控件
	ImageView back_img_id;//返回
	TextView page_title;//标题
	ListView myorder_lv_id;//列表
	TextView order_nopay,order_yespay_yes,order_yespay_no;//menu
	RelativeLayout show_noData,show_noNetwork;//无数据，无网络
	LinearLayout layout_menu;
	TextView update_data;//重新加载
	CustomProgressDialog progressDialog;
	
	/**
	 * Replaced as a whole by each fetch and by the handler, never appended to; splitOrder reads
	 * from it.
	 */
	ArrayList<Order> allOrderList=new ArrayList<Order>();//总订单
	ArrayList<Order> orderYesList=new ArrayList<Order>();//已付款
	ArrayList<Order> orderNoList=new ArrayList<Order>();//未付款
	ArrayList<Order> orderYesList_no=new ArrayList<Order>();//未使用
	ArrayList<Order> orderYesList_yes=new ArrayList<Order>();//已使用
	/**
	 * Backs the default list. Only splitOrder appends to it, so it must be emptied before every
	 * fetch or repeated loads would list the same order twice.
	 */
	ArrayList<Order> notcommentOrderList=new ArrayList<Order>();//待评价
	OrderAdapter adapter;
	ThreadPoolManager manager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager=ThreadPoolManager.getInstance();
		setContentView(R.layout.activity_myorder);
		findViewById();
		initview();
		initlistener();
	}

	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}


	@Override
	protected void onResume() {
		// JPush resume hook, paired with the onPause call.
		JPushInterface.onResume(this);
		super.onResume();
		try {
			startProgressDialog();
			if(this.isNetworkConnected(getApplicationContext())){//有网络
				show_noNetwork.setVisibility(View.GONE);
				// removeAll with the list itself empties it. The same clearing is repeated in the
				// reload branch of onClick.
				this.notcommentOrderList.removeAll(this.notcommentOrderList);
				getOrderList();
			}else{
				show_noNetwork.setVisibility(View.VISIBLE);
				stopProgressDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 获取订单列表
	 */
	public void getOrderList(){
		// The network call runs on a pool thread; views are only touched later in the handler.
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				HttpUtil httpUtil=new HttpUtil();
				Map<String ,String >pram=new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				// Sends the stored user's id so the server returns only that user's orders.
				pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
				String res=httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.getOrderList_url)), pram);
				Log.i("Tag", "Comment:"+res);
				// On a null or empty reply, or a JSON error, allOrderList keeps its previous
				// contents (initially empty), so the message still carries a list.
				if(res!=null&&!"".equals(res)){
					try {
						allOrderList=Utils.analygetOrderList(res,"getOrderList");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// Message 1000 hands the list to the handler, which runs on the main thread where
				// the list view can be updated.
				Message msg=Message.obtain();
				msg.obj=allOrderList;
				Log.i("Tag", "allOrderList:"+allOrderList.size());
				msg.what=1000;
				handler.sendMessage(msg);
			}
		});
	}
	//分离评论
	private void splitOrder(){
		// Picks orders with pay "1" and used "1" that have at least one sub-order whose comment is
		// "2". Example: an order with sub-comments "1", "2", "2" is added once, because the break
		// stops at the first "2". An order with only "1" is skipped.
		for(int i=0;i<allOrderList.size();i++){
			Order tempbean=this.allOrderList.get(i);
			if(tempbean!=null&&tempbean.getPay()!=null&&tempbean.getOrderList()!=null&&tempbean.getUsed()!=null){
				if("1".equals(tempbean.getPay())&&"1".equals(tempbean.getUsed())){
					ArrayList<Order>templist=tempbean.getOrderList();

					if(templist.size()>0){
						for(int j=0;j<templist.size();j++){
							if(templist.get(j)!=null&&templist.get(j).getComment()!=null){
								if(templist.get(j).getComment().equals("2")){//待评论
									this.notcommentOrderList.add(tempbean);
									break;
								}
							}
						}
					}
				}
			}
		}
	}
	//分离使用
	private void splitOrderUsed(){
		// Sorts orderYesList by its used flag: "1" goes to orderYesList_yes and "2" to
		// orderYesList_no; any other value lands in neither list.
		for(int i=0;i<this.orderYesList.size();i++){
			if("1".equals(this.orderYesList.get(i).getUsed())){//已使用

				this.orderYesList_yes.add(this.orderYesList.get(i));
			}else if("2".equals(this.orderYesList.get(i).getUsed())){//未使用
				this.orderYesList_no.add(this.orderYesList.get(i));
			}
		}
	}
	//初始化listener
	private void initlistener() {
		back_img_id.setOnClickListener(this);
		order_yespay_yes.setOnClickListener(this);
		order_yespay_no.setOnClickListener(this);
		order_nopay.setOnClickListener(this);
		update_data.setOnClickListener(this);
		// Starts with order_nopay selected. onItemClick reads that state to decide that the list
		// shows the pending-comment orders.
		order_nopay.setSelected(true);
		myorder_lv_id.setOnItemClickListener(listViewOnItemClickListener);
	}
	//初始化view
	private void initview() {
		back_img_id.setVisibility(View.VISIBLE);
		progressDialog=new CustomProgressDialog(getApplicationContext());
		page_title.setVisibility(View.VISIBLE);
		page_title.setText(R.string.wait_discuss);
	}
	//findViewById
	private void findViewById() {
		order_nopay=(TextView) findViewById(R.id.order_nopay);
		order_yespay_yes=(TextView) findViewById(R.id.order_yespay_yes);
		order_yespay_no=(TextView) findViewById(R.id.order_yespay_no);
		myorder_lv_id=(ListView) findViewById(R.id.myorder_lv_id);
		back_img_id=(ImageView) findViewById(R.id.back_img_id);
		page_title=(TextView) findViewById(R.id.page_title);
		show_noData=(RelativeLayout) findViewById(R.id.show_noData);
		show_noNetwork=(RelativeLayout) findViewById(R.id.show_noNetwork);
		update_data=(TextView) findViewById(R.id.update_data);
		layout_menu=(LinearLayout) findViewById(R.id.layout_menu);
		// The three-tab menu starts hidden, and the offline reload branch hides it again.
		layout_menu.setVisibility(View.GONE);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pool reference; a fetch already queued still posts its result to the handler.
		manager=null;
	}
	//监听事件
	@Override
	public void onClick(View v) {
		// Only views that are not selected are handled, so tapping the tab that is already
		// selected does nothing.
		if(!v.isSelected()){
			switch (v.getId()) {
			case R.id.back_img_id:
				finish();
				break;

			case R.id.order_nopay://未付款
				order_nopay.setSelected(true);
				order_yespay_no.setSelected(false);
				order_yespay_yes.setSelected(false);
				// An empty or missing list still gets a fresh empty adapter, which clears whatever
				// the previous tab showed.
				if(this.orderNoList!=null&&this.orderNoList.size()>0){
					adapter=new OrderAdapter(this,this.progressDialog,orderNoList);
					myorder_lv_id.setAdapter(adapter);
				}else{
					myorder_lv_id.setAdapter(new OrderAdapter(this,this.progressDialog,new ArrayList<Order>()));
				}
				break;
			case R.id.order_yespay_no://已付款未使用
				order_yespay_no.setSelected(true);
				order_yespay_yes.setSelected(false);
				order_nopay.setSelected(false);
				if(this.orderYesList_no!=null&&this.orderYesList_no.size()>0){
					adapter=new OrderAdapter(this,this.progressDialog,orderYesList_no);
					myorder_lv_id.setAdapter(adapter);
				}else{
					myorder_lv_id.setAdapter(new OrderAdapter(this,this.progressDialog,new ArrayList<Order>()));
				}
				break;

			case R.id.order_yespay_yes:
				order_yespay_yes.setSelected(true);
				order_yespay_no.setSelected(false);
				order_nopay.setSelected(false);

				if(this.orderYesList_yes!=null&&this.orderYesList_yes.size()>0){
					adapter=new OrderAdapter(this,this.progressDialog,orderYesList_yes);
					myorder_lv_id.setAdapter(adapter);
				}else{
					myorder_lv_id.setAdapter(new OrderAdapter(this,this.progressDialog,new ArrayList<Order>()));
				}
				break;


			case R.id.update_data://重新加载
				startProgressDialog();
				if(isNetworkConnected(getApplicationContext())){//有网络
					show_noNetwork.setVisibility(View.GONE);
					this.notcommentOrderList.removeAll(this.notcommentOrderList);
					getOrderList();
				}else{
					show_noNetwork.setVisibility(View.VISIBLE);
					layout_menu.setVisibility(View.GONE);
					// Instead of closing the dialog at once, message 0 keeps it visible for 500
					// ms.
					handler.sendEmptyMessage(0);

				}
				break;

			default:
				break;
			}
		}
	}
	//listview 监听事件
	private AdapterView.OnItemClickListener listViewOnItemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pontion,
				long arg3) {
			Intent intent=new Intent(CommentActivity.this,OrderInfoActivity.class);
			// When order_nopay is selected, the position is read from notcommentOrderList, the
			// list the handler bound for message 1000.
			if(order_nopay.isSelected()){//默认页：待评价列表
				if(isNetworkConnected(getApplicationContext())){//有网络

					intent.putExtra("orderId", notcommentOrderList.get(pontion).getOrderId());
					startActivity(intent);
				}else{//无网络
					showToast(getString(R.string.net_work_not_use));
				}
			}else{
				if(isNetworkConnected(getApplicationContext())){//有网络
					intent.putExtra("orderId", orderNoList.get(pontion).getOrderId());
					startActivity(intent);
				}else{//无网络
					showToast(getString(R.string.net_work_not_use));
				}
			}
		}
	};
	
	android.os.Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 1000://订单列表加载完成
				// Takes the list from the message, which is the same object the background task
				// assigned.
				allOrderList=(ArrayList<Order>) msg.obj;
				// A null or empty list shows the no-data view and binds an empty adapter. The same
				// happens when orders exist but none is waiting for a comment.
				if(allOrderList!=null&&allOrderList.size()>0){
					splitOrder();
					if(notcommentOrderList!=null&&notcommentOrderList.size()>0){
						show_noData.setVisibility(View.GONE);
						adapter=new OrderAdapter(CommentActivity.this,progressDialog,notcommentOrderList);
						myorder_lv_id.setAdapter(adapter);
					}else{
						show_noData.setVisibility(View.VISIBLE);
						myorder_lv_id.setAdapter(new OrderAdapter(CommentActivity.this,CommentActivity.this.progressDialog,new ArrayList<Order>()));
					}
				}else{
					show_noData.setVisibility(View.VISIBLE);
					myorder_lv_id.setAdapter(new OrderAdapter(CommentActivity.this,CommentActivity.this.progressDialog,new ArrayList<Order>()));
				}
				// Every outcome of message 1000 ends by closing the progress dialog.
				stopProgressDialog();
				break;
			case 0://延时关闭加载框
				// The task runs on the Timer thread, not the main thread; stopProgressDialog is
				// called from there. The Timer is cancelled once it has run.
				Timer timer=new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						stopProgressDialog();
						timer.cancel();
					}
				},500);
				break;
			}
		};
	};
}
