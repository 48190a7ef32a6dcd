/*
 * Shows a paged list of goods from the server, filtered by buy or sell type, category, city area
 * and sort order, and falls back to lists cached in GoodsSqliteHelper when there is no network.
 * Each list request is built into currentMap, copied and posted on the ThreadPoolManager pool by
 * fullDate, and the parsed result comes back to the main thread as handler message 100, whose arg1
 * says whether it was a full reload, a pull-to-refresh or a load-more. The filter popups answer
 * through broadcasts, and the two receivers store the chosen filter in a field and call getData to
 * reload from page 0. Background tasks also replace goodsClass and areaClass, which the popups and
 * refreshCityData read. The receivers are registered in onCreate and unregistered in onDestroy.
 */
package com.renrorio.ynbh.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.renrorio.ynbh.R;
import com.renrorio.ynbh.adapter.GoodsListAdapter;
import com.renrorio.ynbh.beans.CityArea;
import com.renrorio.ynbh.beans.ClassBeans;
import com.renrorio.ynbh.beans.GoodsListBean;
import com.renrorio.ynbh.constant.Constant;
import com.renrorio.ynbh.db.GoodsSqliteHelper;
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

/**
 * 商品
 */
public class BuyGoodsActivity extends StsActivity implements XListView.IXListViewListener, View.OnClickListener {
	// 分页页码
	private int offset = 0;
	/**
	 * Page size; every list request sends it as page_num.
	 */
	private int count = 10;
	/**
	 * Buy or sell type sent as "type"; the ynbh.Choice receiver sets it to the popup index plus
	 * one.
	 */
	String buyType = "1";
	String classType = "";
	String areaType = "";//城市区域
	/**
	 * Sort order sent as "order"; the ynbh.Choice receiver sets it to the popup index as a string.
	 */
	String otherType = "0";//排序
	/**
	 * "lon,lat" text built in setEvent from the stored location, sent as "coordinates" when not
	 * empty.
	 */
	String coordinates ="";
	TextView page_title;
	ImageView back_img_id;
	/**
	 * Parameters shared by onCreate, onRefresh, onLoadMore and the update_data click. These only
	 * add or overwrite keys, so a key set earlier stays in later requests; only getData starts a
	 * new map.
	 */
	Map<String,String> currentMap = new HashMap<String, String>();
	// 商品
	List<ClassBeans> goodsClass = new ArrayList<ClassBeans>();
	// 区域
	List<ClassBeans> areaClass = new ArrayList<ClassBeans>();
	// 暂存
	List<GoodsListBean> tempgoodsListBeans;
	boolean isBuyData; 
	boolean isSellData ;
	/**list 视图**/
	XListView listView;
	GridView gridview;
	private LinearLayout layout_class,layout_area,layout_other;
	TextView text_class ,text_area,text_other;
	// 列表
	static GoodsListAdapter adapter;
	// 数据库操作
	GoodsSqliteHelper sqliteHelper;
	// 来自主页信息
	boolean fromhome = false;
	/**********无网络、无数据显示**********/
	RelativeLayout show_noData;
	RelativeLayout show_noNetwork;
	TextView update_data;
	/**********信息版本号**********/
	LinearLayout llay_version_id;
	/**********弹出框分类信息**********/
	// 买
	List<ClassBeans> buys;
	// 其它
	List<ClassBeans> other;
	ThreadPoolManager manager;
	String tempclassType;
	String title;
	/**
	 * Selected rows passed to the area and category popups; -1 means none. refreshCityData reads
	 * classindex to pick the category whose city counts it shows.
	 */
	int areaindex = -1;
	int classindex = -1;
	/**
	 * 初始化数据
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_list);
		manager = ThreadPoolManager.getInstance();
		// getIntentData must come before initView, because setEvent puts the title it reads into
		// text_class; setEvent also fills coordinates, which the request below reads.
		getIntentData();
		initView();
		initClass();
		// 注册广播
		registerBoradcastReceiver();
		// Online: load categories and areas in the background and send the first page as a full
		// reload (tag 1).
		if(isNetworkConnected(getApplicationContext())){
			startProgressDialog();
			getGoodsSubClassList();//获取多级分类信息
			getCityAreaList();
			show_noNetwork.setVisibility(View.GONE);
			// The first request is built here and does not go through getData, so it takes the
			// chosen city itself, as onResume does for later requests.
			currentMap.put("platform_id",getString(R.string.platform_id));
			currentMap.put("type", buyType);
			currentMap.put("business_id", getString(R.string.business_id));
			currentMap.put("now_page", "0");
			currentMap.put("page_num", String.valueOf(count));
			currentMap.put("order", otherType);//排序
			if (!TextUtils.isEmpty(SharePerfenceUtil.getChooseTargetCity(getApplicationContext()))) {
				areaType = SharePerfenceUtil.getChooseTargetCity(getApplicationContext());
				currentMap.put("city", areaType);
			}
			if (coordinates!=null&&!"".equals(coordinates)) {
				currentMap.put("coordinates", coordinates);
			}else{
				showToast("定位当前位置失败");
			}
			
			if(classType != null && !classType.equals("")){
				currentMap.put("cid", classType);
			}
			fullDate(1, currentMap);
		}else{
			// Offline: use the categories, areas and goods last cached in sqlite. The list is
			// shown only when cached goods exist; otherwise the no-network view stays.
			show_noNetwork.setVisibility(View.VISIBLE);
			/***************查看分类数据***************************/
			goodsClass  = sqliteHelper.getGoodsClass();
			areaClass = sqliteHelper.getArea();
			if(sqliteHelper.getGoodsList().size()>0){
				show_noNetwork.setVisibility(View.GONE);
				adapter = new GoodsListAdapter(getApplicationContext(), sqliteHelper.getGoodsList());
				listView.setAdapter(adapter);
			}else{
				show_noNetwork.setVisibility(View.VISIBLE);
			}
			stopProgressDialog();
		}
	}
	/**
	 * 整理数据
	 */
	private void initClass() {
		// Builds the two buy/sell entries from string resources and the sort entries from the
		// orderlist array, one ClassBeans per string; other feeds the sort popup opened from
		// layout_other.
		buys = new ArrayList<ClassBeans>();
		ClassBeans chushou = new ClassBeans();
		ClassBeans qiugou = new ClassBeans();
		chushou.setName(getString(R.string.chushou));
		qiugou.setName(getString(R.string.qiugou));
		buys.add(chushou);
		buys.add(qiugou);
		/**
		 * 初始化其它分类信息
		 */
		other = new ArrayList<ClassBeans>();
		String[] str = getResources().getStringArray(R.array.orderlist);
		for (int i = 0; i < str.length; i++) {
			ClassBeans temp = new ClassBeans();
			temp.setName(str[i]);
			other.add(temp);
		}
	}

	AdapterView.OnItemClickListener listOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			// The XListView's first position belongs to its header, so row n maps to adapter item
			// n-1, and a click on position 0 is ignored. The detail screen gets the goods id and
			// the current buyType.
			if (arg2 - 1 > -1) {
				// 跳转到商品详情
				GoodsListBean goodsListBean = (GoodsListBean) adapter.getItem(arg2 - 1);
				Intent in = new Intent(getApplicationContext(), GoodsInfoActivity.class);
				in.putExtra("goods_id", goodsListBean.getId());
				in.putExtra("type", buyType);
				startActivity(in);
			}
		}
	};

	private void initView() {
		page_title = (TextView) findViewById(R.id.page_title);
		back_img_id = (ImageView) findViewById(R.id.back_img_id);	
		listView = (XListView) findViewById(R.id.goods_listView);
		layout_class= (LinearLayout) findViewById(R.id.layout_class);
		layout_area = (LinearLayout) findViewById(R.id.layout_area);
		layout_other = (LinearLayout) findViewById(R.id.layout_other);
		text_class = (TextView) findViewById(R.id.text_class);
		text_area = (TextView) findViewById(R.id.text_area);
		text_other = (TextView) findViewById(R.id.text_other);
		// The helper is created here, so the offline branch of onCreate can read from it only
		// after initView.
		sqliteHelper = new GoodsSqliteHelper(this);
		/*******************初始化无数据、版本信息******************************/
		show_noData = (RelativeLayout) findViewById(R.id.show_noData);
		show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
		update_data = (TextView) findViewById(R.id.update_data);
		llay_version_id = (LinearLayout) findViewById(R.id.llay_version_id);
		setEvent();
	}

	private void setEvent() {
		back_img_id.setVisibility(View.GONE);
		page_title.setText(getString(R.string.goods_title));
		// 设置下拉刷新视图
		listView.setPullLoadEnable(true);
		// This activity gets the onRefresh and onLoadMore callbacks of the pull gestures.
		listView.setXListViewListener(this);
		// 点击事件
		listView.setOnItemClickListener(listOnItemClickListener);
		
		layout_class.setOnClickListener(this);
		layout_area.setOnClickListener(this);
		layout_other.setOnClickListener(this);
		// 刷新商品信息
		update_data.setOnClickListener(this);
		
		if (title!=null&&!"".equals(title)) {
			text_class.setText(""+title);
		}
		// Reads the stored location twice and joins longitude and latitude with a comma, e.g. lon
		// 102.7 and lat 25.0 give "102.7,25.0".
		coordinates = SharePerfenceUtil.getLocationInfo(getApplicationContext()).getLon()+ ","	+ SharePerfenceUtil.getLocationInfo(getApplicationContext()).getLat();
	}

	/**
	 * 判断是否是从主页而来
	 */
	private void getIntentData() {
		// Static fields of Constant supply the category when coming from the home screen; intent
		// extras are read afterwards and win. Example: Constant.id "5" and an "id" extra "7" leave
		// classType "7". An empty Constant.id and a categoryindex of -1 leave the defaults in
		// place.
		fromhome = false;
		if (Constant.fromhome) {
			if (!Constant.id.equals("")) {
				classType = Constant.id;
			}
			title = Constant.name;
			if (Constant.categoryindex != -1) {
				classindex = Constant.categoryindex;
			}
		}
		Intent in = getIntent();
		if (in.hasExtra("id")) {
			classType = getIntent().getStringExtra("id");
		}
		if (in.hasExtra("name")) {
			title = getIntent().getStringExtra("name");
		}
	}

	@Override
    protected void onResume() {
        super.onResume();
		JPushInterface.onResume(this);//极光推送统计
		// A city chosen elsewhere becomes the area filter of later requests.
		if (!TextUtils.isEmpty(SharePerfenceUtil
				.getChooseTargetCity(getApplicationContext()))) {
			areaType = SharePerfenceUtil.getChooseTargetCity(getApplicationContext());
		}
		// Data is reloaded only when the stored update flag is set. The category and area lists
		// are emptied first and refilled by the background tasks, so the popups show their no-data
		// toast until those finish; areaindex moves to the first row.
		if(SharePerfenceUtil.getUpdateGoodsData(getApplicationContext())){
			if (isNetworkConnected(getApplicationContext())) {
				show_noNetwork.setVisibility(View.GONE);
				areaClass = new ArrayList<ClassBeans>();
				goodsClass = new ArrayList<ClassBeans>();
				getGoodsSubClassList();//获取多级分类信息
				getCityAreaList();
				getData();
				areaindex = 0;
			}
			else {
				show_noNetwork.setVisibility(View.VISIBLE);
			}
		}
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers were registered in registerBoradcastReceiver from onCreate; manager is
		// cleared so the loaders that check it post no more tasks.
		unregisterReceiver(broadcastReceiver);
		unregisterReceiver(mBroadcastReceiver);
		manager  = null;
	}
	/**
	 * 请求网络
	 */
	private void fullDate(final int tag,final Map<String, String> map) {
		// The task works on its own copy, so later changes to currentMap on the main thread don't
		// change a request already queued.
		final Map<String, String> pram = new HashMap<String, String>(map);
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				try {
					// 商品列表
					HttpUtil httpUtil = new HttpUtil();
					// An empty or null response, or one that fails to parse, leaves goodsListBeans
					// null, which the handler treats as an empty page.
					String res  = httpUtil.doPost(getString(R.string.ip)	+ getString(R.string.goods_list_erji_url), pram);
					List<GoodsListBean> goodsListBeans = null;
					if (res != null && !"".equals(res)) {
						try {
							goodsListBeans = Utils.analyGoodsList(res,"goods_list_erji");
							// Every parsed page is written to sqlite; the offline paths in
							// onCreate and the update_data click read this cache back.
							sqliteHelper.addGoodsList(goodsListBeans);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// handler处理execute
					Message message = handler.obtainMessage();
					message.what = 100;
					message.arg1 = tag;
					message.obj = goodsListBeans;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	public void onRefresh() {
		if (isNetworkConnected(getApplicationContext())) {
			// A refresh always asks for page 0 with tag 2, which replaces the list. Each filter is
			// written only when set, so an empty one leaves the value of an earlier request in the
			// map.
			offset = 0;
			if (buyType!=null&&!"".equals(buyType)) {
				currentMap.put("type", buyType);
			}
			if (classType!=null&&!"".equals(classType)) {
				currentMap.put("cid", classType);
			}
			if (areaType!=null&&!"".equals(areaType)) {
				currentMap.put("city", areaType);
			}
			if (coordinates !=null&&!"".equals(coordinates)) {//系统定位坐标（经度、纬度）
				currentMap.put("coordinates", coordinates);
			}else {
				showToast("定位当前位置失败");
			}
			if (otherType!=null&&!"".equals(otherType)) {
				currentMap.put("order", otherType);
			}
			currentMap.put("platform_id", getString(R.string.platform_id));
			currentMap.put("business_id", getString(R.string.business_id));
			currentMap.put("now_page", String.valueOf(0));
			currentMap.put("page_num", String.valueOf(count));
			fullDate(2, currentMap);
		} else {
			// Without a network the pull animation is stopped at once, since no request will stop
			// it.
			listView.stopRefresh();
			showToast(getString(R.string.net_work_not_use));
		}
	}

	@Override
	public void onLoadMore() {
		if (isNetworkConnected(getApplicationContext())) {
			if (buyType!=null&&!"".equals(buyType)) {
				currentMap.put("type", buyType);
			}
			if (classType!=null&&!"".equals(classType)) {
				currentMap.put("cid", classType);
			}
			if (areaType!=null&&!"".equals(areaType)) {
				currentMap.put("city", areaType);
			}
			if (coordinates!=null&&!"".equals(coordinates)) {//系统定位坐标（经度、纬度）
				currentMap.put("coordinates", coordinates);
			}else {
				showToast("定位当前位置失败");
			}
		    if (otherType!=null&&!"".equals(otherType)) {
			currentMap.put("order", otherType);
		     }
			// offset goes up before the request; the handler takes it back when that page comes
			// back failed or empty, so the next load-more asks for it again. onRefresh and getData
			// set it back to 0.
			offset++;
			currentMap.put("platform_id", getString(R.string.platform_id));
			currentMap.put("business_id", getString(R.string.business_id));
			currentMap.put("now_page", ""+ offset);
			currentMap.put("page_num", ""+ count);
			fullDate(3,currentMap);
		} else {
			listView.stopLoadMore();
			showToast(getString(R.string.net_work_not_use));
		}
	}

	/**
	 * Stops both pull animations and sets the header time: the saved time if the last refresh was
	 * more than 180000 ms (three minutes) ago, else "刚刚". Example: saved 10 minutes ago shows that
	 * time; saved 1 minute ago shows "刚刚". Then saves the current time under key "2".
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		long	lastRequestTime = SharePerfenceUtil.getUpdateTime(getApplicationContext(),"2");
		long nowTime = System.currentTimeMillis();

		if (nowTime - lastRequestTime > 1000 * 60 * 3)// 判断时间是否大于三分钟
			listView.setRefreshTime(StringUtil.pareHMSData(lastRequestTime));
		else
			listView.setRefreshTime("刚刚");
		SharePerfenceUtil.setUpdateTime(getApplicationContext(),System.currentTimeMillis(),"2");// 保存更新时间
	}

	/**
	 * 注册广播
	 */
	public void registerBoradcastReceiver() {
		// ynbh.Choice and ynbh.dis_choicepop go to mBroadcastReceiver (buy/sell type and sort);
		// ynbh.classical_goods and ynbh.dis_classpop go to broadcastReceiver (category and area).
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("ynbh.Choice");
		myIntentFilter.addAction("ynbh.dis_choicepop");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction("ynbh.classical_goods");
		intentFilter2.addAction("ynbh.dis_classpop");
		registerReceiver(broadcastReceiver, intentFilter2);

	}

	/**
	 * 重新获取数据
	 */
	public void getData() {
		// Starts a new map, so only the filters set now are sent; a cid from an earlier request is
		// dropped when classType is empty. The request is tag 1, which replaces the list.
		offset = 0;
		currentMap = new HashMap<String, String>();
		currentMap.put("platform_id", getString(R.string.platform_id));
		currentMap.put("business_id", getString(R.string.business_id));
		currentMap.put("now_page", "0");
		if (buyType != null&&!"".equals(buyType)) {
			currentMap.put("type", buyType);
		}
		//二级分类id
		if (classType!=null&&!"".equals(classType)) {
			currentMap.put("cid", classType);
		}
		if (areaType != null && !"".equals(areaType)) {
			currentMap.put("city", areaType);
		}
		if (coordinates!=null&&!"".equals(coordinates)) {//系统定位坐标（经度、纬度）
			currentMap.put("coordinates", coordinates);
		}else {
			showToast("定位当前位置失败");
		}
		if (otherType!= null&&!"".equals(otherType)) {//排序
			currentMap.put("order", otherType);
		}
		currentMap.put("page_num", String.valueOf(count));
		fullDate(1, currentMap);
	}
 	
	/**
	 * 获取商品分类
	 */
	private void getGoodsClassList() {
		// Posts a single-level category request; the city is the chosen target city when that is
		// not null, else the name from the stored location. A parsed non-null result replaces
		// goodsClass and is cached in sqlite.
		if (manager!=null) {
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("business_id", getString(R.string.business_id));
					pram.put("platform_id", getString(R.string.platform_id));
					if (SharePerfenceUtil.getChooseTargetCity(getApplicationContext())!=null) {
						pram.put("city",SharePerfenceUtil.getChooseTargetCity(getApplicationContext()));
					}else {
						pram.put("city",SharePerfenceUtil.getLocationInfo(getApplicationContext()).getName());
					}
					// 获取商品分类
					String res = httpUtil.doPost(getString(R.string.ip)	+ getString(R.string.goods_classification_url), pram);	
					if (res != null && !"".equals(res)) {
						try {
							goodsClass = Utils.analygetInforClassList(res,"goods_classification");
							if (goodsClass != null) {
								sqliteHelper.addGoodsClass(goodsClass);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
	
	/**
	 * 获取多级分类目录
	 */
	private void getGoodsSubClassList() {
		// Posts a multilevel category request with a fixed city instead of the chosen one. The
		// parsed list replaces goodsClass, which the category popup shows and whose per-category
		// city lists refreshCityData reads; it is not cached in sqlite.
		if (manager!=null) {
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("business_id", getString(R.string.business_id));
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("city", "昆明市");//固定查询昆明市
					// 获取商品分类
					String res = httpUtil.doPost(getString(R.string.ip)	+ getString(R.string.getGoodsMultilevelClassification_url), pram);
					Log.e("msg", "multipleClass:"+res);
					if (res != null && !"".equals(res)) {
						try {
							goodsClass = Utils.analygetInforClassList(res,"getGoodsMultilevelClassification");
							Log.d("msg", "goodsclass_size"+goodsClass.size());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	/**
	 * 获取区域
	 */
	private void getCityAreaList() {
		// Posts an area request with type "1" and id set to the chosen city, or to the stored
		// location name when none is chosen. In that case it also clears the stored update flag,
		// so onResume will not reload. A parsed non-null result replaces areaClass and is cached.
		if (manager!=null) {
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("business_id", getString(R.string.business_id));
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("type", "1");
					if (SharePerfenceUtil.getChooseTargetCity(getApplicationContext())!=null) {
						pram.put("id",SharePerfenceUtil.getChooseTargetCity(getApplicationContext()));
						Log.i("Tag", "chose:"+SharePerfenceUtil.getChooseTargetCity(getApplicationContext()));
					}else {
						try {
							SharePerfenceUtil.clearUpdateGoodsData(getApplicationContext());
						} catch (Exception e) {
							e.printStackTrace();
						}
						pram.put("id",SharePerfenceUtil.getLocationInfo(getApplicationContext()).getName());
						Log.i("Tag", "getLocationInfo:"+SharePerfenceUtil.getLocationInfo(getApplicationContext()).getName());
					}
					// 获取区域
					String res = httpUtil.doPost(getString(R.string.ip)	+ getString(R.string.getCityAreaList_url), pram);	
					if (res != null && !"".equals(res)) {
						try {
							areaClass = Utils.analygetInforClassList(res,"getCityAreaList");
							if (areaClass != null) {
								sqliteHelper.addArea(areaClass);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	/**
	 * Runs on the main thread. Message 0 only dismisses the progress dialog; message 100 applies a
	 * goods-list result.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 结束动画加载
				Timer timer = new Timer();
				// The dialog is dismissed 500 ms later on the timer's thread, and the timer then
				// cancels itself.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// dialog消失
						stopProgressDialog();
						timer.cancel();
					}
				}, 500);
				break;
			// arg1 tells callers apart: 1 is a full reload, 2 is pull-to-refresh and 3 is
			// load-more. Empty results on 2 or 3 keep the list, toast and stop the list animation (3
			// also takes the page back), but an empty result on 1 clears the list and shows the
			// no-data view.
			case 100:// 商品列表请求返回
				List<GoodsListBean> result = (List<GoodsListBean>) msg.obj;
				int tag = msg.arg1;
				Log.i("wowo", "tag" + tag);
				if (result == null || result.size() == 0) {
					Log.i("wowo", "t");
					if (tag == 2) {
						showToast(getString(R.string.goods_not_data));
						onLoad();
					}else if (tag ==3) {
						offset--;
						showToast(getString(R.string.goods_not_more_data));
						onLoad();
					}else {
						show_noData.setVisibility(View.VISIBLE);
						llay_version_id.setVisibility(View.GONE);
						stopProgressDialog();
						// A full reload with no goods clears the list, instead of leaving an older
						// page under the no-data view.
						listView.setAdapter(null);
					}
				}else {
					show_noData.setVisibility(View.GONE);
					llay_version_id.setVisibility(View.VISIBLE);
					if (tag ==2) {
						adapter = new GoodsListAdapter(getApplicationContext(),result);
						listView.setAdapter(adapter);
						onLoad();
					}else if (tag ==1) {
						if (result.size()!=0&&result!=null) {
							adapter = new GoodsListAdapter(getApplicationContext(),result);
							listView.setAdapter(adapter);							
							stopProgressDialog();
							onLoad();
						}
						else {
							adapter = new GoodsListAdapter(getApplicationContext(),null);
							listView.setAdapter(adapter);
						}						
					}else if (tag ==3) {
						// Load-more appends to the current adapter and redraws it; without an
						// adapter the page is dropped and the pull animation keeps running.
						if(adapter!=null){
							adapter.setMoreGoodsInfo(result);
							adapter.notifyDataSetChanged();
							onLoad();
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	// 创建广播接收者对象
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// type "2" sets the category and "3" the area; each stores the id, label and popup
			// row, then reloads from page 0. Offline, the filter is left unchanged and the dialog
			// is closed.
			if (action.equals("ynbh.classical_goods")) {
				//显示进度条
				startProgressDialog();
				String name = intent.getStringExtra("name");
				if ("2".equals(intent.getStringExtra("type"))) {
					if (isNetworkConnected(getApplicationContext())) {//有无网络判断
						classType = intent.getStringExtra("id");
						text_class.setText(""+name);
						classindex = intent.getIntExtra("index", -1);
						getData();
					} else {
						showToast(getString(R.string.net_work_not_use));
						stopProgressDialog();
					}
				}else if ("3".equals(intent.getStringExtra("type"))) {
					if (isNetworkConnected(getApplicationContext())) {//有无网络判断
						areaType = intent.getStringExtra("id");
						text_area.setText(""+name);
						areaindex =  intent.getIntExtra("index", -1);
						getData();
					} else {
						showToast(getString(R.string.net_work_not_use));
						stopProgressDialog();
					}
				}
			}
			else if (action.equals("ynbh.dis_classpop")) {
				// When the category or area popup closes, every menu arrow is deselected and all
				// three labels return to the normal color.
				if (intent.hasExtra("type")) {
					String type = intent.getStringExtra("type");
					if (type!=null&&!type.equals("")) {
						if (type.equals("2")||type.equals("3")) {
							findViewById(R.id.img_area).setSelected(false);
							findViewById(R.id.img1_area).setSelected(false);
							findViewById(R.id.img_class).setSelected(false);
							findViewById(R.id.img1_class).setSelected(false);
							findViewById(R.id.img_other).setSelected(false);
							findViewById(R.id.img1_other).setSelected(false);
							text_other.setTextColor(Color.parseColor(getString(R.color.forget_textcolor)));
							text_class.setTextColor(Color.parseColor(getString(R.color.forget_textcolor)));
							text_area.setTextColor(Color.parseColor(getString(R.color.forget_textcolor)));
						}
					}
				}
			}
		}
	};
	/**
	 * Sort row last chosen, passed to the sort popup so it marks it; starts at the first row.
	 */
	int  choice2index = 0;
	// 创建广播接收者对象(买卖类型、排序)
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("ynbh.Choice")) {
				startProgressDialog();
				String name = intent.getStringExtra("name");
				if ("1".equals(intent.getStringExtra("type"))) {
					if (isNetworkConnected(getApplicationContext())) {//有无网络判断
						// The popup index maps to the type value one higher: index 0 gives "1",
						// index 1 gives "2".
						buyType = (intent.getIntExtra("id", 0) + 1) + "";
						getData();
					} else {
						showToast(getString(R.string.net_work_not_use));
						stopProgressDialog();
					}
				}else if("2".equals(intent.getStringExtra("type"))){
					if (isNetworkConnected(getApplicationContext())) {//有无网络判断
							// Both read the same extra, but with different defaults: without an
							// "id" extra, otherType becomes "0" while choice2index becomes -1.
							otherType =intent.getIntExtra("id", 0) + "";  
							choice2index = intent.getIntExtra("id", -1);
						text_other.setText(""+name);
						getData();
					} else {
						showToast(getString(R.string.net_work_not_use));
						stopProgressDialog();
					}
				}
			}
			else if (action.equals("ynbh.dis_choicepop")) {
				if (intent.hasExtra("type")) {
					String type = intent.getStringExtra("type");
					if (type!=null&&!type.equals("")) {
						// The choice popup resets the menu only for type "2", the sort popup; type
						// "1" closes leave the highlight as it is.
						if (type.equals("2")) {
							findViewById(R.id.img_area).setSelected(false);
							findViewById(R.id.img1_area).setSelected(false);
							findViewById(R.id.img_class).setSelected(false);
							findViewById(R.id.img1_class).setSelected(false);
							findViewById(R.id.img_other).setSelected(false);
							findViewById(R.id.img1_other).setSelected(false);
							text_other.setTextColor(Color.parseColor(getString(R.color.forget_textcolor)));
							text_class.setTextColor(Color.parseColor(getString(R.color.forget_textcolor)));
							text_area.setTextColor(Color.parseColor(getString(R.color.forget_textcolor)));
						}
					}
				}
			}
		}


	};

	// 通过KeyEvent.KEYCODE_BACK这个属性，判断当前的点击事件是是否是后退事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and exits the whole app through exitSystem, not just this screen;
		// other keys keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back is consumed and leads to exitSystem, so the screen behind this one is not
			// shown.
			exitSystem();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		
			// Retry from the no-network view. Online, only the base keys and page 0 are set, so
			// filters still in currentMap from earlier requests are sent too.
			case R.id.update_data:
				// dialog弹出
				startProgressDialog(getParent());
				if (isNetworkConnected(getApplicationContext())) {
					getGoodsSubClassList();//获取多级分类信息
					getCityAreaList();
					show_noNetwork.setVisibility(View.GONE);
					currentMap.put("platform_id",getString(R.string.platform_id));
					currentMap.put("type", buyType);
					currentMap.put("business_id", getString(R.string.business_id));
					currentMap.put("now_page", "0");
					currentMap.put("page_num", String.valueOf(count));
					fullDate(1, currentMap);
				} else {
					show_noNetwork.setVisibility(View.VISIBLE);
					// Message 0 closes the dialog opened above after 500 ms.
					handler.sendEmptyMessage(0);
					/***************查看分类数据***************************/
					goodsClass  = sqliteHelper.getGoodsClass();
					areaClass = sqliteHelper.getArea();
					if(sqliteHelper.getGoodsList().size()>0){
						show_noNetwork.setVisibility(View.GONE);
						adapter = new GoodsListAdapter(getApplicationContext(), sqliteHelper.getGoodsList());
						listView.setAdapter(adapter);
					}else{
						// 弹出无数据提示
						show_noNetwork.setVisibility(View.VISIBLE);
						handler.sendEmptyMessage(0);
					}
				}
				break;
			case R.id.layout_class://分类
				if (goodsClass != null && goodsClass.size() !=0) {
					if (goodsClass != null && goodsClass.size() !=0) {
						for (int i = 0; i < goodsClass.size(); i++) {
							if (goodsClass.get(i) !=null&&goodsClass.get(i).getId()!=null) {
								// classType stays the cid of later requests; a top-level match
								// only points classindex at its row. A subcategory matches none,
								// so classindex stays as the popup last set it.
								if (goodsClass.get(i).getId().equals(classType)) {
									classindex = i;
									break;
								}
							}
						}
					}
					// Type "2" comes back in the ynbh.classical_goods broadcast as a category
					// choice; the arrows and label mark the category menu as open.
					SubClassPop(findViewById(R.id.layout_menu), goodsClass, "2",classindex);
					findViewById(R.id.img_class).setSelected(true);
					findViewById(R.id.img1_class).setSelected(true);
					findViewById(R.id.img_area).setSelected(false);
					findViewById(R.id.img1_area).setSelected(false);
					findViewById(R.id.img_other).setSelected(false);
					findViewById(R.id.img1_other).setSelected(false);
					text_class.setTextColor(Color.parseColor(getString(R.color.select_blue)));
					text_area.setTextColor(Color.parseColor(getString(R.color.forget_textcolor)));
					text_other.setTextColor(Color.parseColor(getString(R.color.forget_textcolor)));
				} else {
					showToast("暂无分类数据");
				}
				break;
			case R.id.layout_area://区域
				if (areaClass != null &&areaClass.size()>0) {
					// Counts are recomputed for the current category before the area popup opens,
					// so it shows how many goods each area has in that category.
					refreshCityData();
					showClassPop(findViewById(R.id.layout_menu), areaClass, "3",areaindex);
					findViewById(R.id.img_area).setSelected(true);
					findViewById(R.id.img1_area).setSelected(true);
					findViewById(R.id.img_class).setSelected(false);
					findViewById(R.id.img1_class).setSelected(false);
					findViewById(R.id.img_other).setSelected(false);
					findViewById(R.id.img1_other).setSelected(false);
					text_class.setTextColor(Color.parseColor(getString(R.color.forget_textcolor)));
					text_area.setTextColor(Color.parseColor(getString(R.color.select_blue)));
					text_other.setTextColor(Color.parseColor(getString(R.color.forget_textcolor)));
				} else {
					showToast("暂无区域数据");
				}
                break;
			case R.id.layout_other:
				// This "2" comes back through ynbh.Choice as a sort choice, and choice2index marks
				// the row last chosen.
				showChoicePop(findViewById(R.id.layout_menu), other, "2",choice2index);
				findViewById(R.id.img_other).setSelected(true);
				findViewById(R.id.img1_other).setSelected(true);
				findViewById(R.id.img_class).setSelected(false);
				findViewById(R.id.img1_class).setSelected(false);
				findViewById(R.id.img_area).setSelected(false);
				findViewById(R.id.img1_area).setSelected(false);
				text_class.setTextColor(Color.parseColor(getString(R.color.forget_textcolor)));
				text_area.setTextColor(Color.parseColor(getString(R.color.forget_textcolor)));
				text_other.setTextColor(Color.parseColor(getString(R.color.select_blue)));
                break;
		default:
			break;
		}
		
	}

	@Override
	protected void onPause() {
		JPushInterface.onPause(this);//极光推送统计
		super.onPause();
	}
	/**
	 * 刷新区域信息
	 */
	private void refreshCityData() {
		// Sets each area's count from the selected category's city list, matched by id, and puts
		// "0" on areas that list lacks. Example: city list [{cityid "a", count "4"}] and areas
		// "a", "b" give "4" and "0". With classindex -1 the counts are left as they are.
		startProgressDialog();
		try {
			if (goodsClass.size()>0) {
				if (classindex!=-1) {
					ArrayList<CityArea>	citylist = goodsClass.get(classindex).getCitylist();
					if (citylist!=null&&citylist.size()>0) {
						for(ClassBeans	beans :areaClass){
							beans.setCount("0");
						}
						for (int i = 0; i < citylist.size(); i++) {
							for (int j = 0; j < areaClass.size(); j++) {
								if (citylist.get(i) !=null&& citylist.get(i).getCityid() !=null&&areaClass.get(j)!=null &&areaClass.get(j).getId() !=null) {
									if (citylist.get(i).getCityid().equals(areaClass.get(j).getId())) {
										// A match whose count is null keeps looking through later
										// area rows, and that area keeps "0".
										if (citylist.get(i).getCount()!=null) {
											areaClass.get(j).setCount(citylist.get(i).getCount());
											break;
										}
									}
								}
							}
						}
					}else {
						for(ClassBeans	beans :areaClass){
							beans.setCount("0");
						}
					}
				}
			}
		} catch (Exception e) {
			// An exception, such as classindex past the end of goodsClass, leaves the counts as
			// far as they got, and the dialog is still closed.
			e.printStackTrace();
		}
		stopProgressDialog();
	}
}
