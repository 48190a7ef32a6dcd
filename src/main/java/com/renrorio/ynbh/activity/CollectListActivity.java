/*
 * Shows the user's collection for the kind given by the "type" extra, titled by the "title" extra.
 * The list is loaded on the shared thread pool and handed to the main-thread handler as message
 * 1000. A tap on an adapter row's right-hand button calls delCollect, whose task answers with
 * message 1001. On a "1" reply the handler removes that row from collectList and refreshes the
 * adapter. Tapping a row opens the goods detail for that entry.
 */
package com.renrorio.ynbh.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.renrorio.ynbh.R;
import com.renrorio.ynbh.adapter.CollectListAdapter;
import com.renrorio.ynbh.beans.CollectListBean;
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
 * 我的收藏：type "2" 商品；右侧按钮取消收藏，点击一行打开商品详情
 */
public class CollectListActivity extends StsActivity {
	ThreadPoolManager manager;
	ListView listView_collect;
	TextView page_title;
	ImageView back_img_id;
	CollectListAdapter adapter;
	List<CollectListBean> collectList = new ArrayList<CollectListBean>();
	/**
	 * Both default to "" when the extras are absent, so the request sends an empty type and the
	 * title stays blank.
	 */
	String type = "", title = "";
	String callback;
	/**
	 * Index of the row being removed. The background task sets it just before message 1001 so the
	 * handler knows which row to drop.
	 */
	int delPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.collect_list);
		getIntentData();
		init();
		if (isNetworkConnected(getApplicationContext())) {
			startProgressDialog();
			fillData();
		} else {
			showToast(getString(R.string.net_work_not_use));
		}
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

	private void getIntentData() {
		Intent it = getIntent();
		if (it.hasExtra("type")) {
			type = it.getStringExtra("type");
		}
		if (it.hasExtra("title")) {
			title = it.getStringExtra("title");
		}
	}

	private void init() {
		listView_collect = (ListView) findViewById(R.id.listView_collect);
		page_title = (TextView) findViewById(R.id.page_title);
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		page_title.setText(title);
		back_img_id.setVisibility(View.VISIBLE);
		back_img_id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView_collect.setOnItemClickListener(itemClickListener);
	}

	/**
	 * 收藏列表
	 */
	private void fillData() {
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				List<CollectListBean> list = new ArrayList<CollectListBean>();
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
				pram.put("type", type);
				String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.collect_list_url)), pram);
				// On an empty reply or a JSON error, list stays the empty one created above, so
				// the handler shows the no-data toast over an empty list.
				if (res != null && !"".equals(res)) {
					try {
						list = Utils.analyCollectList(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.obj = list;
				msg.what = 1000;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * 取消收藏
	 */
	private void delCollect(final String id, final int position) {
		startProgressDialog();
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				callback = "";
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
				pram.put("id", id);
				pram.put("type", type);
				String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.delete_collect_url)), pram);
				if (res != null && !"".equals(res)) {
					try {
						callback = Utils.analyCheck(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				delPosition = position;
				handler.sendEmptyMessage(1001);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:// 收藏列表加载完成
				collectList = (List<CollectListBean>) msg.obj;
				if (collectList.size() == 0) {
					showToast(getString(R.string.not_hint_data));
				}
				// A fresh adapter is built on each load and given the right-button listener. Later
				// removals edit this same collectList and call notifyDataSetChanged.
				adapter = new CollectListAdapter(CollectListActivity.this, collectList, listView_collect);
				adapter.setOnRightItemClickListener(rightItemClickListener);
				listView_collect.setAdapter(adapter);
				stopProgressDialog();
				break;
			case 1001:// 取消收藏的结果
				if ("1".equals(callback)) {
					showToast(getString(R.string.cancelcollect_successd));
					// The removal is skipped when the index no longer falls inside the list, so a
					// stale position cannot throw.
					if (delPosition < collectList.size()) {
						collectList.remove(delPosition);
						adapter.notifyDataSetChanged();
					}
				} else {
					showToast(getString(R.string.cancelcollect_fial));
				}
				stopProgressDialog();
				break;
			}
		}
	};

	private CollectListAdapter.onRightItemClickListener rightItemClickListener = new CollectListAdapter.onRightItemClickListener() {
		@Override
		public void onRightItemClick(View v, String id, int position) {
			// The network is checked before starting, so no progress dialog opens for a request
			// that cannot be sent.
			if (isNetworkConnected(getApplicationContext())) {
				delCollect(id, position);
			} else {
				showToast(getString(R.string.net_work_not_use));
			}
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent in = new Intent(getApplicationContext(), GoodsInfoActivity.class);
			in.putExtra("goods_id", collectList.get(position).getId());
			// The detail page is opened with type "1" whatever type this list was loaded with.
			in.putExtra("type", "1");
			startActivity(in);
		}
	};
}
