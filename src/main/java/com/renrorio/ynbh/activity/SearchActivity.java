/*
 * Searches by keyword and lists the matches. name and type come from the launching intent. getData
 * shows the progress dialog and queues a request on the thread pool, whose parsed SearchList list
 * (or null) reaches handler tagged 300. The handler keeps the list in searchLists and maps each
 * entry to a two-column row for a SimpleAdapter. The click listener reads back from searchLists by
 * position, so row order must match it. Entries of type "1" open the merchant page; any other type
 * opens the goods page.
 */
package com.renrorio.ynbh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.renrorio.ynbh.R;
import com.renrorio.ynbh.beans.SearchList;
import com.renrorio.ynbh.utils.HttpUtil;
import com.renrorio.ynbh.utils.ThreadPoolManager;
import com.renrorio.ynbh.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 搜索结果：name 为关键字，type "0" 搜商品、"1" 搜商家
 */
public class SearchActivity extends StsActivity {
	private String name;
	private String type;
	private ListView listView;
	/**
	 * Set by the handler before the adapter is installed; item clicks index into it, so it must
	 * hold the same entries, in the same order, as the rows on screen.
	 */
	private List<SearchList> searchLists;
	private ThreadPoolManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_list);
		manager = ThreadPoolManager.getInstance();
		name = getIntent().getStringExtra("name");
		type = getIntent().getStringExtra("type");
		ImageView back_img_id = (ImageView) findViewById(R.id.back_img_id);
		back_img_id.setVisibility(View.VISIBLE);
		back_img_id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.page_title)).setText(getString(R.string.search_title));
		listView = (ListView) findViewById(R.id.listView_search);
		listView.setOnItemClickListener(listOnItemClickListener);
		// Offline, no request is made and the list stays empty.
		if (isNetworkConnected(getApplicationContext())) {
			getData();
		} else {
			showToast(getString(R.string.net_work_not_use));
		}
	}

	/**
	 * Unlike the other screens' loaders, this method starts the progress dialog itself before
	 * queueing the request, so every caller gets the dialog.
	 */
	private void getData() {
		startProgressDialog();
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("name", name);
				pram.put("type", type);
				String res = new HttpUtil().doPost(getString(R.string.ip) + getString(R.string.search_url), pram);
				// Stays null for an empty reply or a JSON error.
				List<SearchList> result = null;
				if (res != null && !"".equals(res)) {
					try {
						result = Utils.analySearchList(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.what = 300;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 300) {
				stopProgressDialog();
				searchLists = (List<SearchList>) msg.obj;
				// A failed request and a search with zero matches give the same toast, and the
				// list keeps whatever adapter it already had.
				if (searchLists == null || searchLists.size() == 0) {
					showToast(getString(R.string.not_aboat_hint_data));
					return;
				}
				// 商品显示价格，商家显示简介
				List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				for (SearchList item : searchLists) {
					Map<String, String> row = new HashMap<String, String>();
					row.put("name", item.getName());
					// An entry of type "1" shows its intro. Any other type, including null, shows
					// its price; for example, type "0" with price "9.90" shows "9.90".
					row.put("tip", "1".equals(item.getType()) ? item.getIntro() : item.getPrice());
					rows.add(row);
				}
				// The keys "name" and "tip" map in order onto search_content and
				// search_content_tip.
				listView.setAdapter(new SimpleAdapter(SearchActivity.this, rows, R.layout.search_list_item,
						new String[] { "name", "tip" }, new int[] { R.id.search_content, R.id.search_content_tip }));
			}
		}
	};

	private AdapterView.OnItemClickListener listOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes searchLists directly. This holds because the rows were built
			// one per entry, in the same order, with no header row.
			SearchList item = searchLists.get(position);
			Intent in = new Intent();
			if ("1".equals(item.getType())) {
				in.setClass(getApplicationContext(), MerchantInfoActivity.class);
				in.putExtra("merchant_id", item.getId());
			} else {
				// This branch also takes null or unrecognised types, and it adds type "1" beside
				// goods_id for the goods page.
				in.setClass(getApplicationContext(), GoodsInfoActivity.class);
				in.putExtra("goods_id", item.getId());
				in.putExtra("type", "1");
			}
			startActivity(in);
		}
	};
}
