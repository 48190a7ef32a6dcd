/*
 * Shows the signed-in user's orders in one list under three tabs: unpaid, and paid split into two
 * groups by the order's used flag. On resume, or on a refresh tap, getOrderList clears the lists
 * and posts a POST request to a shared thread pool. The pool task sends message 1000 to the
 * handler, which splits the result and shows the unpaid tab. Tab clicks then only swap adapters
 * over the lists already split. Item clicks index into whichever list the selected tab shows.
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

/**
 * Tab state is held in the views' selected flags, not in a field, and both onClick and the item
 * listener read it back from there.
 */
public class MyOrderActivity extends StsActivity implements View.OnClickListener
{
	TextView order_yespay_yes;
	TextView order_yespay_no;
	TextView order_nopay;
	TextView page_title;
	ImageView back_img_id;
	RelativeLayout show_noData;
	RelativeLayout show_noNetwork;
	ListView myorder_lv_id;
	TextView update_data;
	LinearLayout layout_menu;
	/**
	 * allOrderList holds the last fetch; orderYesList holds paid orders (pay "1") and orderNoList
	 * holds unpaid ones (pay "2").
	 */
	ArrayList<Order> allOrderList = new ArrayList<Order>();
	ArrayList<Order> orderYesList = new ArrayList<Order>();
	ArrayList<Order> orderNoList = new ArrayList<Order>();
	OrderAdapter adapter;
	ThreadPoolManager manager;

	/**
	 * These hold paid orders split by used flag: used "2" goes to orderYesList_no and used "1"
	 * goes to orderYesList_yes.
	 */
	ArrayList<Order> orderYesList_no = new ArrayList<Order>();
	ArrayList<Order> orderYesList_yes = new ArrayList<Order>();
	CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Views are bound before initview and initlistener, since both dereference those fields.
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.activity_myorder);
		findViewById();
		startProgressDialog();
		initview();
		initlistener();
	}

	@Override
	protected void onResume()
	{
		JPushInterface.onResume(MyOrderActivity.this);
		// Each resume resets the tabs to unpaid, matching the list that message 1000 puts on
		// screen after the fetch.
		order_nopay.setSelected(true);
		order_yespay_no.setSelected(false);
		order_yespay_yes.setSelected(false);
		super.onResume();

		if (isNetworkConnected(getApplicationContext()))
		{
			show_noNetwork.setVisibility(View.GONE);
			layout_menu.setVisibility(View.VISIBLE);
			getOrderList();
		} else
		{
			show_noNetwork.setVisibility(View.VISIBLE);
			layout_menu.setVisibility(View.GONE);
			stopProgressDialog();
		}
	}

	@Override
	protected void onPause()
	{
		JPushInterface.onPause(MyOrderActivity.this);
		super.onPause();
	}

	private void initlistener()
	{
		back_img_id.setOnClickListener(this);
		order_yespay_yes.setOnClickListener(this);
		order_yespay_no.setOnClickListener(this);
		order_nopay.setOnClickListener(this);
		update_data.setOnClickListener(this);
		order_nopay.setSelected(true);
		myorder_lv_id.setOnItemClickListener(listViewOnItemClickListener);
	}

	private AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pontion,
				long arg3)
		{
			Intent intent = new Intent(MyOrderActivity.this,
					OrderInfoActivity.class);
			// The position indexes the list whose adapter the selected tab installed, so the list
			// chosen here must stay in step with onClick and message 1000.
			if (order_nopay.isSelected())
			{
				if (isNetworkConnected(getApplicationContext()))
				{
					intent.putExtra("orderId",
							orderNoList.get(pontion).getOrderId());
					startActivity(intent);
				} else
				{
					showToast(getString(R.string.net_work_not_use));
				}

			} else
			{
				if (isNetworkConnected(getApplicationContext()))
				{
					// the list shown by the selected paid tab
					intent.putExtra("orderId",
							(order_yespay_no.isSelected() ? orderYesList_no
									: orderYesList_yes).get(pontion).getOrderId());
					startActivity(intent);
				} else
				{
					showToast(getString(R.string.net_work_not_use));
				}
			}
		}

	};

	private void initview()
	{
		back_img_id.setVisibility(View.VISIBLE);
		progressDialog = new CustomProgressDialog(getApplicationContext());
		page_title.setVisibility(View.VISIBLE);
		page_title.setText(R.string.my_order);
	}

	private void findViewById()
	{
		order_nopay = (TextView) findViewById(R.id.order_nopay);
		order_yespay_yes = (TextView) findViewById(R.id.order_yespay_yes);
		order_yespay_no = (TextView) findViewById(R.id.order_yespay_no);
		myorder_lv_id = (ListView) findViewById(R.id.myorder_lv_id);
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		show_noData = (RelativeLayout) findViewById(R.id.show_noData);
		show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
		update_data = (TextView) findViewById(R.id.update_data);
		layout_menu = (LinearLayout) findViewById(R.id.layout_menu);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		manager = null;
	}

	public void getOrderList()
	{
		// The lists are replaced here, on the UI thread, before the task is queued, because
		// splitOrder and splitOrderUsed only append; without this, every refresh would add the
		// same orders again.
		allOrderList = new ArrayList<Order>();
		orderYesList = new ArrayList<Order>();
		orderNoList = new ArrayList<Order>();
		orderYesList_no = new ArrayList<Order>();
		orderYesList_yes = new ArrayList<Order>();
		manager.addTask(new Runnable()
		{
			@Override
			public void run()
			{
				// Runs on a pool thread and sends a POST with platform_id, business_id and the
				// stored user id, then hands the parsed list to the UI thread.
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("uid",
						SharePerfenceUtil.getUserInfo(getApplicationContext())
								.getId());
				Log.d("tag", "userId====>>"
						+ SharePerfenceUtil
								.getUserInfo(getApplicationContext()).getId());
				String res = httpUtil.doPost(
						getString(R.string.ip)
								+ getString(R.string.getOrderList_url), pram);
				Log.d("tag", "orderList===>>" + res);
				try
				{
					// A null or empty reply, or a JSONException, still reaches the message below,
					// so the dialog closes and allOrderList stays the empty list set by
					// getOrderList.
					if (null != res && !"".equals(res))
					{
						allOrderList = Utils.analygetOrderList(res,
								"getOrderList");
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				// The message is sent on every path, so message 1000 is what closes the progress
				// dialog after a fetch.
				Message msg = Message.obtain();
				msg.obj = allOrderList;
				msg.what = 1000;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Built as a field while the activity is constructed on the UI thread, so handleMessage runs
	 * there and may change views.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 0:
				// Code 0 comes from a refresh without network. The dialog is closed 500 ms later,
				// on a Timer thread, not on this handler; the Timer is cancelled once it has run.
				Timer timer = new Timer();
				timer.schedule(new TimerTask()
				{
					@Override
					public void run()
					{
						stopProgressDialog();
						timer.cancel();
					}
				}, 500);
				break;
			case 1000:
				// Only unpaid orders are shown at first. For example, with orders whose pay/used
				// flags are 1/1, 1/2 and 2/x, the list shows one row. The paid tabs then hold one
				// order each.
				allOrderList = (ArrayList<Order>) msg.obj;
				if (allOrderList != null && allOrderList.size() > 0)
				{
					splitOrder();
					splitOrderUsed();
					if (orderNoList != null && orderNoList.size() > 0)
					{
						show_noData.setVisibility(View.GONE);
						adapter = new OrderAdapter(MyOrderActivity.this,
								progressDialog, orderNoList);
						myorder_lv_id.setAdapter(adapter);
					} else
					{
						show_noData.setVisibility(View.VISIBLE);
						myorder_lv_id.setAdapter(new OrderAdapter(
								MyOrderActivity.this, progressDialog,
								new ArrayList<Order>()));
					}
				} else
				{
					// If nothing was fetched, the old rows are cleared as well, since the lists
					// they came from were all replaced.
					show_noData.setVisibility(View.VISIBLE);
					myorder_lv_id.setAdapter(new OrderAdapter(
							MyOrderActivity.this, progressDialog,
							new ArrayList<Order>()));
				}
				stopProgressDialog();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Orders whose pay flag is neither "1" nor "2" (or is null, since equals is called on the
	 * literal) fall into no list and appear under no tab.
	 */
	private void splitOrder()
	{
		Log.d("msg", "allOrderList.size()====>>" + allOrderList.size());
		for (int i = 0; i < allOrderList.size(); i++)
		{
			if ("1".equals(allOrderList.get(i).getPay()))
			{
				orderYesList.add(allOrderList.get(i));
				Log.d("tag", "order_yes===>>" + orderYesList.size());
			} else if ("2".equals(allOrderList.get(i).getPay()))
			{
				orderNoList.add(allOrderList.get(i));
				Log.d("tag", "order_no===>>" + orderNoList.size());
			}
		}
	}

	/**
	 * Reads only the paid list, so splitOrder must run first; a used flag other than "1" or "2"
	 * leaves a paid order out of both paid tabs.
	 */
	private void splitOrderUsed()
	{
		for (int i = 0; i < orderYesList.size(); i++)
		{
			if ("1".equals(orderYesList.get(i).getUsed()))
			{
				orderYesList_yes.add(orderYesList.get(i));
			} else if ("2".equals(orderYesList.get(i).getUsed()))
			{
				orderYesList_no.add(orderYesList.get(i));
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		// A view that is already selected ignores the click, so tapping the current tab does not
		// rebuild its adapter; back and refresh are not set selected in this code, so they always
		// act.
		if (!v.isSelected())
		{
			switch (v.getId())
			{
			case R.id.back_img_id:
				MyOrderActivity.this.finish();
				break;
			case R.id.order_yespay_yes:
				order_yespay_yes.setSelected(true);
				order_yespay_no.setSelected(false);
				order_nopay.setSelected(false);
				if (orderYesList_yes != null && orderYesList_yes.size() > 0)
				{
					show_noData.setVisibility(View.GONE);
					adapter = new OrderAdapter(MyOrderActivity.this,
							progressDialog, orderYesList_yes);
					myorder_lv_id.setAdapter(adapter);
				} else
				{
					show_noData.setVisibility(View.VISIBLE);
					myorder_lv_id.setAdapter(new OrderAdapter(
							MyOrderActivity.this, progressDialog,
							new ArrayList<Order>()));
				}
				break;
			case R.id.order_yespay_no:
				order_yespay_no.setSelected(true);
				order_yespay_yes.setSelected(false);
				order_nopay.setSelected(false);
				if (orderYesList_no != null && orderYesList_no.size() > 0)
				{
					show_noData.setVisibility(View.GONE);
					adapter = new OrderAdapter(MyOrderActivity.this,
							progressDialog, orderYesList_no);
					myorder_lv_id.setAdapter(adapter);
				} else
				{
					show_noData.setVisibility(View.VISIBLE);
					myorder_lv_id.setAdapter(new OrderAdapter(
							MyOrderActivity.this, progressDialog,
							new ArrayList<Order>()));
				}

				break;
			case R.id.order_nopay:
				order_nopay.setSelected(true);
				order_yespay_no.setSelected(false);
				order_yespay_yes.setSelected(false);
				if (orderNoList != null && orderNoList.size() > 0)
				{
					show_noData.setVisibility(View.GONE);
					adapter = new OrderAdapter(MyOrderActivity.this,
							progressDialog, orderNoList);
					myorder_lv_id.setAdapter(adapter);
				} else
				{
					show_noData.setVisibility(View.VISIBLE);
					myorder_lv_id.setAdapter(new OrderAdapter(
							MyOrderActivity.this, progressDialog,
							new ArrayList<Order>()));
				}

				break;
			case R.id.update_data:
				// The dialog is started before the network check, so both branches must close it:
				// through message 1000 after the fetch, or through message 0.
				startProgressDialog();
				if (isNetworkConnected(getApplicationContext()))
				{
					show_noNetwork.setVisibility(View.GONE);
					layout_menu.setVisibility(View.VISIBLE);
					getOrderList();
				} else
				{
					show_noNetwork.setVisibility(View.VISIBLE);
					layout_menu.setVisibility(View.GONE);
					// The list and the tab contents are left as they were; only the menu is hidden
					// behind the no-network view.
					handler.sendEmptyMessage(0);
				}
				break;
			}
		}
	}

}
