/*
 * Shows a paged news list fed by a remote server, with a local SQLite cache as a fallback. Each
 * load fills a parameter map (platform, business, page index, page size, optional category) and
 * passes it to fullDate. fullDate posts the request on a thread-pool worker, caches the parsed
 * items and sends message 100 tagged 1 for an initial load, 2 for pull-to-refresh or 3 for
 * load-more. On the UI thread, the handler then replaces or extends the adapter. A
 * "ynbh.classical" broadcast with type "1" switches the category and reloads page 0; without
 * network the cached list and categories are shown instead.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.renrorio.ynbh.R;
import com.renrorio.ynbh.adapter.InformationListAdapter;
import com.renrorio.ynbh.beans.ClassBeans;
import com.renrorio.ynbh.beans.InformationBean;
import com.renrorio.ynbh.constant.Constant;
import com.renrorio.ynbh.db.InformationSqliteHelper;
import com.renrorio.ynbh.utils.HttpUtil;
import com.renrorio.ynbh.utils.SharePerfenceUtil;
import com.renrorio.ynbh.utils.StringUtil;
import com.renrorio.ynbh.utils.ThreadPoolManager;
import com.renrorio.ynbh.utils.Utils;
import com.renrorio.ynbh.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class InformationActivity extends StsActivity implements XListView.IXListViewListener {
	/**
	 * Static, so one adapter is shared by every instance of this activity. Initial load and
	 * refresh replace it, load-more appends to it, and item clicks read from it.
	 */
	private static InformationListAdapter adapter;
	private ImageView fenlei;
	private XListView listView;
	/**
	 * Sent as now_page. It counts pages, not items, and goes up by one per load-more rather than
	 * by count.
	 */
	private int offset = 0;// 偏移量
	/**
	 * Sent as page_num on every list request.
	 */
	private int count = 10;// 每页显示条数
	List<ClassBeans> classBeans = new ArrayList<ClassBeans>();
	List<InformationBean> tempinformationBeans;
	/**
	 * Reused between requests, so keys stay set until overwritten. fullDate copies it, so later
	 * edits never change a request already queued.
	 */
	Map<String, String> currentMap = new HashMap<String, String>(); // 存储最后次的调用条件
	/**
	 * Active category id, sent as "class" whenever it is non-null.
	 */
	String classType = null;
	/**
	 * Preset category from Constant, kept only until the first popup open turns it into an index.
	 */
	String tempclassType = null;

	private View.OnClickListener fenleiClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// The popup opens only once categories have been loaded, either from the network or
			// from the cache.
			if (classBeans != null && !"".equals(classBeans) && classBeans.size() != 0) {
				if (tempclassType != null && !tempclassType.equals("") && classBeans != null && classBeans.size() > 0) {

					// Finds the position of the preset category so the popup can mark it. Clearing
					// tempclassType after a match means later opens keep the index set by the
					// broadcast.
					for (int i = 0; i < classBeans.size(); i++) {
						if (classBeans.get(i) != null && classBeans.get(i).getId() != null && classBeans.get(i).getId().equals(tempclassType)) {
							zixunindex = i;
							tempclassType = null;
							break;
						}
					}
				}
				showClassPop(findViewById(R.id.page_title_1), classBeans, "1", zixunindex);
			}
		}
	};

	/**
	 * 网络故障的时候，用户点击更新
	 */
	private View.OnClickListener updateClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// The dialog is closed later in the handler, or right here when the cached list is
			// shown.
			startProgressDialog();
			// 判断网络是否连接
			if (isNetworkConnected(getApplicationContext())) {
				show_noNetwork.setVisibility(View.GONE);
				// 获取资讯分类
				getInforClassList();
				// Same request as in onCreate: page 0 with tag 1, so the result replaces the whole
				// list.
				currentMap.put("platform_id", getString(R.string.platform_id));
				currentMap.put("business_id", getString(R.string.business_id));
				currentMap.put("now_page", "0");
				currentMap.put("page_num", String.valueOf(count));
				if (null != classType) {
					currentMap.put("class", classType);
				}
				fullDate(1, currentMap);
			} else {
				// Offline, categories come from the cache so the popup still works.
				classBeans = sqliteHelper.getInformationClass();

				if (sqliteHelper.getInformationList().size() > 0) {
					show_noNetwork.setVisibility(View.GONE);
					adapter = new InformationListAdapter(getApplicationContext(), sqliteHelper.getInformationList());
					listView.setAdapter(adapter);
					stopProgressDialog();
				} else {
					show_noNetwork.setVisibility(View.VISIBLE);
					// Message 0 closes the dialog after half a second instead of at once.
					handler.sendEmptyMessage(0);
					return;
				}
			}
		}
	};

	/**
	 * Built with the activity on the main thread. Results from the worker threads reach the views
	 * only through this handler.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The Timer runs its task on its own thread after 500 ms, then cancels itself so
				// that thread ends.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					public void run() {
						stopProgressDialog();
						timer.cancel();
					}
				}, 500);
				break;
			// obj holds the parsed page, which is null when the request or the parse failed. arg1
			// holds the load tag.
			case 100:

				@SuppressWarnings("unchecked")
				List<InformationBean> result = (List<InformationBean>) msg.obj;
				int tag = msg.arg1;
				// A null or empty page never replaces the list on pull-to-refresh (2) or load-more
				// (3). It shows a toast and ends the loading state; load-more also takes the page
				// back. On the initial load (1),
				// it shows the no-data view and clears the adapter.
				if (result == null || result.size() == 0) {
					if (tag == 2) {
						// 下拉刷新时如果没有数据，则要跳出提示
						showToast(getString(R.string.goods_not_data));
						onLoad();
					} else if (tag == 3) {
						// 加载更多时如果没有数据，则要跳出提示
						offset--;
						showToast(getString(R.string.goods_not_more_data));
						onLoad();
					} else {
						show_noData.setVisibility(View.VISIBLE);
						llay_version_id.setVisibility(View.GONE);
						stopProgressDialog();
						listView.setAdapter(null);
					}
					return;
				} else {
					show_noData.setVisibility(View.GONE);
					llay_version_id.setVisibility(View.VISIBLE);
				}
				// Refresh replaces the adapter, which drops every page appended by earlier
				// load-mores.
				if (tag == 2) { // 下拉刷新，重新显示第一页
					adapter = new InformationListAdapter(getApplicationContext(), result);
					listView.setAdapter(adapter);
					onLoad();
				} else if (tag == 1) {
					if (result.size() == 0 || result == null) {
						adapter = new InformationListAdapter(getApplicationContext(), null);
						listView.setAdapter(adapter);
					} else {
						// Initial load also replaces the adapter and ends the loading state.
						adapter = new InformationListAdapter(getApplicationContext(), result);
						listView.setAdapter(adapter);
						stopProgressDialog();
						onLoad();
					}
				} else if (tag == 3) {
					// Load-more appends the page to the adapter built by an earlier load, then
					// redraws the list.
					if (adapter != null) {
						adapter.setMoreInformationInfo(result);
						adapter.notifyDataSetChanged();
						onLoad();
					}
				}
				break;
			// Stores the categories fetched by getInforClassList. An empty list is not written, so
			// the cached categories stay as they were.
			case 1000:
				if (classBeans != null && !"".equals(classBeans) && classBeans.size() != 0) {
					sqliteHelper.addInformationClass(classBeans);
				}
				break;

			default:
				break;
			}
		};
	};

	AdapterView.OnItemClickListener listOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// Position 0 is the list's header row, so adapter item i sits at position i + 1. For
			// example, tapping position 3 opens item 2.
			if (arg2 - 1 > -1) {
				InformationBean informationBean = (InformationBean) adapter.getItem(arg2 - 1);
				Intent in = new Intent(getApplicationContext(), InformationInfoActivity.class);
				// The detail screen receives only the item id.
				in.putExtra("information_id", informationBean.getId());
				startActivity(in);
			}
		}
	};
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ynbh.classical")) {
				startProgressDialog();
				// Only type "1" changes this screen's category; other types are ignored here.
				if ("1".equals(intent.getStringExtra("type"))) {
					classType = intent.getStringExtra("id");
					// The index keeps the popup selection in step with the chosen category,
					// falling back to -1 when the extra is missing.
					zixunindex = intent.getIntExtra("index", -1);
					// A fresh map drops the previous "class" key when the new id is empty.
					currentMap = new HashMap<String, String>();
					if (isNetworkConnected(getApplicationContext())) {
						currentMap.put("platform_id", getString(R.string.platform_id));
						currentMap.put("business_id", getString(R.string.business_id));
						currentMap.put("now_page", "0");
						if (null != classType && !"".equals(classType)) {
							currentMap.put("class", classType);
						}
						// A new category restarts paging from the first page.
						offset = 0;
						currentMap.put("page_num", String.valueOf(count));
						fullDate(1, currentMap);// 按所选分类获取数据
					} else {
						showToast(getString(R.string.net_work_not_use));
						stopProgressDialog();
					}
				}

			}
		}
	};
	ImageView back_img_id;
	int zixunindex = -1;
	RelativeLayout show_noData;
	RelativeLayout show_noNetwork;
	TextView update_data;
	LinearLayout llay_version_id;
	TextView page_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information);
		// manager must exist before getInforClassList and fullDate queue their work.
		manager = ThreadPoolManager.getInstance();
		// Runs before any request so the first load already carries the preset category.
		getIntentData();
		init();
		registerBoradcastReceiver();
		if (isNetworkConnected(getApplicationContext())) {
			startProgressDialog();
			show_noNetwork.setVisibility(View.GONE);
			// 获取资讯分类
			getInforClassList();
			currentMap.put("platform_id", getString(R.string.platform_id));
			currentMap.put("business_id", getString(R.string.business_id));
			currentMap.put("now_page", "0");
			currentMap.put("page_num", String.valueOf(count));
			if (null != classType) {
				currentMap.put("class", classType);
			}
			fullDate(1, currentMap);
		} else {
			// Offline start: no dialog is shown, and the cached categories and list are used.
			classBeans = sqliteHelper.getInformationClass();

			if (sqliteHelper.getInformationList().size() > 0) {
				show_noNetwork.setVisibility(View.GONE);
				adapter = new InformationListAdapter(getApplicationContext(), sqliteHelper.getInformationList());
				listView.setAdapter(adapter);
			} else {
				show_noNetwork.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onResume() {
		// Lifecycle hooks of the JPush push library.
		JPushInterface.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}

	// 读取Constant中保存的分类ID
	private void getIntentData() {
		// Constant.tableindex 1 marks a preset category for this screen. An empty id leaves
		// classType null, so the request is not filtered.
		if (Constant.tableindex == 1 && !Constant.id.equals("")) {
			classType = Constant.id;
			tempclassType = Constant.id;
		}
	}

	ThreadPoolManager manager;
	InformationSqliteHelper sqliteHelper;

	private void init() {
		page_title = (TextView) findViewById(R.id.page_title);
		listView = (XListView) findViewById(R.id.dynamic_listView);
		fenlei = (ImageView) findViewById(R.id.search_img_id);
		fenlei.setBackgroundResource(R.drawable.info_list_class_btn);
		// Created here, before onCreate reads the cache.
		sqliteHelper = new InformationSqliteHelper(this);
		show_noData = (RelativeLayout) findViewById(R.id.show_noData);
		show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
		update_data = (TextView) findViewById(R.id.update_data);
		llay_version_id = (LinearLayout) findViewById(R.id.llay_version_id);
		back_img_id=(ImageView)findViewById(R.id.back_img_id);
		setEvent();
	}

	private void setEvent() {
		page_title.setText(getString(R.string.information_title));
		// Enables the footer, which is what triggers onLoadMore.
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		fenlei.setVisibility(View.VISIBLE);
		fenlei.setOnClickListener(fenleiClickListener);
		update_data.setOnClickListener(updateClickListener);
		listView.setOnItemClickListener(listOnItemClickListener);
		// The back arrow is hidden; the back key is handled in onKeyDown instead.
		back_img_id.setVisibility(View.GONE);
	}

	private void getInforClassList() {
		if (manager != null) {
			// Runs on the pool. After an empty response or a JSON error, classBeans keeps its
			// previous value, and message 1000 is still sent.
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("business_id", getString(R.string.business_id));
					pram.put("platform_id", getString(R.string.platform_id));
					String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.getInforClassList_url)), pram);
					if (res != null && !"".equals(res)) {
						try {
							// Assigned on the worker thread; the handler reads the field later on
							// the main thread.
							classBeans = Utils.analygetInforClassList(res, "getInforClassList");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg = Message.obtain();
					msg.obj = classBeans;
					msg.what = 1000;
					handler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * 注册分类切换广播
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("ynbh.classical");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call made in onCreate. With manager null, getInforClassList no
		// longer queues work.
		unregisterReceiver(mBroadcastReceiver);
		manager = null;
	}

	/**
	 * 获取资讯列表
	 * 
	 * @param tag
	 *            1:第一次启动页面 2：表示下拉刷新，3表示上拉加载
	 */
	private void fullDate(final int tag, final Map<String, String> map) {
		// A copy is taken so the caller's later puts, such as the next ++offset, do not alter this
		// queued request.
		final Map<String, String> pram = new HashMap<String, String>(map);
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				try {
					HttpUtil httpUtil = new HttpUtil();
					String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.dynamic_list_url)), pram);
					List<InformationBean> informationBeans = null;
					if (res != null && !"".equals(res)) {
						try {
							informationBeans = Utils.analyInformationList(res);
							// Only a page that parsed without a JSON error is written to the
							// cache.
							sqliteHelper.addInformationList(informationBeans);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					Message message = handler.obtainMessage();
					message.what = 100;
					message.arg1 = tag;
					// Null here when the response was empty or did not parse, which the handler
					// treats as an empty page.
					message.obj = informationBeans;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back-key press calls exitSystem and is consumed; other keys keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			exitSystem();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRefresh() {
		if (isNetworkConnected(getApplicationContext())) {
			// Resets paging, so the next load-more asks for page 1.
			offset = 0;
			currentMap.put("platform_id", getString(R.string.platform_id));
			currentMap.put("business_id", getString(R.string.business_id));
			currentMap.put("now_page", String.valueOf(0));
			currentMap.put("page_num", String.valueOf(count));
			if (null != classType) {
				currentMap.put("class", classType);
			}
			fullDate(2, currentMap);
		} else {
			// Offline, the pull header is stopped right away and no request is made.
			listView.stopRefresh();
			showToast(getString(R.string.net_work_not_use));
		}
	}

	@Override
	public void onLoadMore() {
		if (isNetworkConnected(getApplicationContext())) {
			currentMap.put("platform_id", getString(R.string.platform_id));
			currentMap.put("business_id", getString(R.string.business_id));
			// offset is incremented before use, so the first load-more after a fresh page 0
			// requests now_page 1, the next one 2, and so on. Only onRefresh and a category change
			// reset it to 0; an empty or failed page takes it back by one.
			currentMap.put("now_page", "" + (++offset));
			currentMap.put("page_num", "" + count);
			if (null != classType) {
				currentMap.put("class", classType);
			}
			fullDate(3, currentMap);
		} else {
			listView.stopLoadMore();
			showToast(getString(R.string.net_work_not_use));
		}
	}

	/**
	 * Ends both header and footer loading, then labels the refresh time using the time last stored
	 * under key "3".
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		long time = SharePerfenceUtil.getUpdateTime(getApplicationContext(), "3");
		long nowTime = System.currentTimeMillis();
		long gapTime = nowTime - time;
		// 3分钟内显示刚刚
		if (gapTime > 1000 * 60 * 3) {
			listView.setRefreshTime(StringUtil.pareHMSData(time));
		} else {
			listView.setRefreshTime("刚刚");
		}
		// Stores the current time for the next comparison.
		SharePerfenceUtil.setUpdateTime(getApplicationContext(), System.currentTimeMillis(), "3");
	}
}
