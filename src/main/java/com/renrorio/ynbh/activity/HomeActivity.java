/*
 * Runs the app's home screen, which shows a banner pager, two small ads, a category grid, a goods
 * list and an optional full-screen platform ad. When the network is up, onCreate queues several
 * requests on the shared ThreadPoolManager: goods, banners, categories, search, the platform ad
 * and, at most weekly, a version check. Each worker posts a Message to handler, which updates the
 * views on the UI thread and writes goods and ads back to the SQLite helpers. Offline, the goods,
 * ads and categories cached by those helpers are shown instead. The banner auto-scroll is
 * scheduled in onStart and shut down in onStop, and it shares currentItem and the imageViews dots
 * with the pager's page listener.
 */
package com.renrorio.ynbh.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.afinal.FinalBitmap;
import com.renrorio.ynbh.R;
import com.renrorio.ynbh.adapter.GoodsListAdapter;
import com.renrorio.ynbh.adapter.HomeClassAdapter;
import com.renrorio.ynbh.adapter.MygridpageAdapter;
import com.renrorio.ynbh.adapter.MypageAdapter;
import com.renrorio.ynbh.beans.AdvertisementBean;
import com.renrorio.ynbh.beans.ClassBeans;
import com.renrorio.ynbh.beans.GoodsListBean;
import com.renrorio.ynbh.beans.PlatformAdBean;
import com.renrorio.ynbh.beans.SearchList;
import com.renrorio.ynbh.beans.Version;
import com.renrorio.ynbh.constant.Constant;
import com.renrorio.ynbh.db.GoodsSqliteHelper;
import com.renrorio.ynbh.db.HomeSqliteHelper;
import com.renrorio.ynbh.db.InformationSqliteHelper;
import com.renrorio.ynbh.utils.HttpUtil;
import com.renrorio.ynbh.utils.ImageUtil;
import com.renrorio.ynbh.utils.ImageUtil.ImageCallback;
import com.renrorio.ynbh.utils.SharePerfenceUtil;
import com.renrorio.ynbh.utils.ThreadPoolManager;
import com.renrorio.ynbh.utils.UpdateUtil;
import com.renrorio.ynbh.utils.Utils;
import com.renrorio.ynbh.view.CusGroupListView;
import com.renrorio.ynbh.view.MyGridView;
import com.renrorio.ynbh.view.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * Most fields are filled in two stages: init looks up the views, then the network workers or the
 * offline cache replace the data lists. Views are only touched from handler or from click
 * callbacks.
 */
public class HomeActivity extends StsActivity implements OnClickListener {
	private String userName;
	/**
	 * Replaced as a whole by getNetData's worker or by the cache. The list adapter and
	 * listOnItemClickListener both index this same list by position.
	 */
	private List<GoodsListBean> goodsListBeans = new ArrayList<GoodsListBean>();

	private EditText keyword;
	private String cityName;
	private CusGroupListView listView;
	private TextView selectCity;
	ViewGroup group, group1;
	MyViewPager g_viewpager, goods_viewpager;
	InformationSqliteHelper infohelper;
	GoodsSqliteHelper goodsSqliteHelper;
	ImageView imageView, imageView1, img_ad1, img_ad2;
	ImageView[] imageViews;
	ImageView[] imageViews1;
	private GoodsListAdapter adapter;
	/**
	 * Banners shown in goods_viewpager. The position of each entry is also its ViewOnClick id and
	 * its dot index in imageViews.
	 */
	List<AdvertisementBean> advertisementBeans = new ArrayList<AdvertisementBean>();

	/**
	 * Holds the last two ads when more than two arrive, shown in img_ad1 and img_ad2 and read by
	 * onClick at index 0 and 1.
	 */
	List<AdvertisementBean> smallAdBeans = new ArrayList<AdvertisementBean>();
	/**
	 * Raw ad list from getImgData before handler case 11 splits it into banners and small ads.
	 */
	List<AdvertisementBean> adBeans = new ArrayList<AdvertisementBean>();
	HomeSqliteHelper sqliteHelper;
	private ThreadPoolManager manager;
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Index of the banner to show. The page listener writes it after a swipe, ScrollTask advances
	 * it, and handler case 100 moves the pager to it.
	 */
	private int currentItem = 0;
	/**
	 * Sent as the search type by getdataformnet and search. Nothing in this class assigns it after
	 * its declaration.
	 */
	String type = "0";
	MyGridView gridview_class;
	ArrayAdapter<CharSequence> adpter;
	TextView cancel;
	List<ClassBeans> goodsClass = new ArrayList<ClassBeans>();
	LinearLayout show_img;
	ViewGroup popupView;
	ArrayList<View> viewlist;

	TextView update_data;

	RelativeLayout show_noData;
	RelativeLayout show_noNetwork;
	private LinearLayout layout_sercher_city;

	ImageView sercher_city_img;

	RelativeLayout layout_title1;

	RelativeLayout layout_title2;
	WindowManager wm;
	PopupWindow popupWindow;
	ArrayList<View> grid_viewlist;
	HomeClassAdapter homeClassAdapter;
	FrameLayout frameLayout_homeviewpager;
	String coordinates;
	/**
	 * Popup ads loaded by getPlatformAdNetData and read by showAdImgView and onClick.
	 */
	ArrayList<PlatformAdBean> PlatformAdBeans = new ArrayList<PlatformAdBean>();
	RelativeLayout home_showad_rlayid;
	ImageView home_showad_ivid, home_closead_ivid;
	/**
	 * Index in PlatformAdBeans of the popup ad that was picked, or -1 until showAdImgView picks
	 * one whose showonce is "2".
	 */
	int adindex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		manager = ThreadPoolManager.getInstance();
		init();
		// These five loads run in parallel on the pool, so their handler messages can arrive in
		// any order.
		if (isNetworkConnected(getApplicationContext())) {
			show_noNetwork.setVisibility(View.GONE);
			getNetData();
			getImgData();
			getGoodsClassList();
			getdataformnet();
			getPlatformAdNetData();
			// 1000 * 60 * 60 * 24 * 7 = 604,800,000 ms, which is one week and still fits in an
			// int. The check runs only if more than that has passed since the time
			// SharePerfenceUtil.getVersionTime returns.
			if (System.currentTimeMillis()
					- SharePerfenceUtil.getVersionTime(getApplicationContext()) > 1000 * 60 * 60 * 24 * 7) {
				versionUpdate();
			}
		} else {
			// If a cache read throws, the remaining reads are skipped and each list keeps its
			// earlier value, which is empty on a fresh start.
			try{
				goodsListBeans = sqliteHelper.getGoods();
				advertisementBeans = sqliteHelper.getAd();
				goodsClass = goodsSqliteHelper.getGoodsClass();
			}catch(Exception e){
				e.printStackTrace();
			}

			// Cached content is shown only when both goods and banners exist; otherwise the
			// no-network panel stays visible.
			if (goodsListBeans.size() > 0 && advertisementBeans.size() > 0) {
				show_noNetwork.setVisibility(View.GONE);

				adapter = new GoodsListAdapter(getApplicationContext(),
						goodsListBeans);
				listView.setAdapter(adapter);

				if (advertisementBeans == null
						|| advertisementBeans.size() == 0) {

				} else {
					// A single banner needs no indicator, so the dot row is hidden.
					if (advertisementBeans.size() == 1) {
						group.setVisibility(View.GONE);
					} else {
						group.setVisibility(View.VISIBLE);
					}
					initviewpage();
					setPoint();
				}
			} else {
				show_noNetwork.setVisibility(View.VISIBLE);
			}

			// Cached categories are shown whether or not cached goods and banners exist.
			if (goodsClass.size() > 0) {
				homeClassAdapter = new HomeClassAdapter(getApplicationContext(),
						goodsClass, wm);
				gridview_class.setAdapter(homeClassAdapter);
				gridview_class.setNumColumns(4);
				frameLayout_homeviewpager.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The worker posts 900 even when the request or the parse fails. showAdImgView then runs on
	 * whatever PlatformAdBeans already holds, which is empty at first.
	 */
	private void getPlatformAdNetData() {
		startProgressDialog();
		if (this.isNetworkConnected(getApplicationContext())) {
			if (manager != null) {
				manager.addTask(new Runnable() {
					@Override
					public void run() {
						HttpUtil httpUtil = new HttpUtil();
						Map<String, String> pram = new HashMap<String, String>();

						pram.put("platform_id",
								getString(R.string.platform_id));
						pram.put("business_id",
								getString(R.string.business_id));
						String res = httpUtil
								.doPost(getString(R.string.ip)
										.concat(getString(R.string.getPlatformAd_url)),
										pram);
						if (res != null) {
							try {
								// An empty response leaves the previous list in place, and a parse
								// error is only printed.
								if (!"".equals(res)) {
									PlatformAdBeans = Utils
											.analyPlatformAdBeanList(res);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						handler.sendEmptyMessage(900);
					}
				});
			}
		} else {
			showToast(getString(R.string.net_work_not_use));
			stopProgressDialog();
		}
	}

	/**
	 * Must run before setEvent, which it calls at its end, and before onCreate's offline branch,
	 * which uses the three SQLite helpers created here.
	 */
	private void init() {
		listView = (CusGroupListView) findViewById(R.id.search_goods_listView);

		keyword = (EditText) findViewById(R.id.merchant_search_id2);

		group = (ViewGroup) findViewById(R.id.home_goods_viewGroup);
		group1 = (ViewGroup) findViewById(R.id.home_goods_viewGroup2);
		frameLayout_homeviewpager = (FrameLayout) findViewById(R.id.home_classviewpager);
		goods_viewpager = (MyViewPager) findViewById(R.id.home_goods_viewpager);
		g_viewpager = (MyViewPager) findViewById(R.id.viewpagerLayout);

		sqliteHelper = new HomeSqliteHelper(this);
		infohelper = new InformationSqliteHelper(this);
		goodsSqliteHelper = new GoodsSqliteHelper(this);

		gridview_class = (MyGridView) findViewById(R.id.gridview_class);

		show_noData = (RelativeLayout) findViewById(R.id.show_noData);
		show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);

		img_ad1 = (ImageView) findViewById(R.id.img_ad1);
		img_ad2 = (ImageView) findViewById(R.id.img_ad2);

		update_data = (TextView) findViewById(R.id.update_data);
		show_img = (LinearLayout) findViewById(R.id.show_img);
		layout_sercher_city = (LinearLayout) findViewById(R.id.layout_sercher_city);
		selectCity = (TextView) findViewById(R.id.sercher_city);
		cancel = (TextView) findViewById(R.id.cancel);

		sercher_city_img = (ImageView) findViewById(R.id.sercher_city_img);

		layout_title1 = (RelativeLayout) findViewById(R.id.layout_title1);
		layout_title2 = (RelativeLayout) findViewById(R.id.layout_title2);

		update_data.setOnClickListener(updateOnClickListener);
		findViewById(R.id.back_img_id).setOnClickListener(backOnClickListener);

		// Passed to HomeClassAdapter whenever the category grid is built.
		wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		home_showad_rlayid = (RelativeLayout) findViewById(R.id.home_showad_rlayid);
		home_showad_ivid = (ImageView) findViewById(R.id.home_showad_ivid);
		home_closead_ivid = (ImageView) findViewById(R.id.home_closead_ivid);
		// 事件处理方法
		setEvent();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A new scheduler is made on every start because onStop shuts the previous one down.
		showPictByTurns();
	}

	@Override
	public void onStop() {
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	private void setEvent() {
		listView.setOnItemClickListener(listOnItemClickListener);

		gridview_class.setOnItemClickListener(gridView_ItemClickListener);

		sercher_city_img.setOnClickListener(sercherClickListener);
		cancel.setOnClickListener(cancelClickListener);
		// 两个小广告的点击事件
		img_ad1.setOnClickListener(this);
		img_ad2.setOnClickListener(this);
		home_closead_ivid.setOnClickListener(this);
		home_showad_rlayid.setOnClickListener(this);

		// The label takes the city from the saved location. Any exception is printed and the label
		// keeps its layout text.
		try {
			cityName = SharePerfenceUtil.getLocationInfo(getApplicationContext())
					.getName();
			Log.d("tag", "city======>>>>1" + cityName);
			if (cityName != null) {
				selectCity.setText(cityName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		layout_sercher_city.setOnClickListener(selectCityOnClick);
		// The city picker can be used only when the uses_permission string resource is "1" or "2".
		if ("1".equals(getString(R.string.uses_permission))
				|| "2".equals(getString(R.string.uses_permission))) {
			layout_sercher_city.setEnabled(true);
		} else {
			layout_sercher_city.setEnabled(false);
		}

		// Stored as "lon,lat" from the saved location. getNetData builds its own copy of this
		// value in its worker.
		coordinates = SharePerfenceUtil.getLocationInfo(getApplicationContext())
				.getLon()
				+ ","
				+ SharePerfenceUtil.getLocationInfo(getApplicationContext())
						.getLat();
		revampSoftKeyboardButton();
	}

	/**
	 * Message 21 is sent whether or not the request succeeded, so on failure the grid is rebuilt
	 * from the previous goodsClass. A successful parse is also saved through goodsSqliteHelper for
	 * offline use.
	 */
	private void getGoodsClassList() {
		if (manager != null) {
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();

					Map<String, String> pram = new HashMap<String, String>();

					pram.put("business_id", getString(R.string.business_id));

					pram.put("platform_id", getString(R.string.platform_id));

					String res = httpUtil
							.doPost(getString(R.string.ip)
									.concat(getString(R.string.goods_classification_url)),
									pram);
					Log.i("wowo", "res" + res);
					if (res != null) {
						try {
							if (!"".equals(res)) {
								goodsClass = Utils.analygetInforClassList_home(
										res, "goods_classification");
								goodsSqliteHelper.addGoodsClass(goodsClass);
								Log.i("wowo", "size" + goodsClass.size());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Handler case 21 reads the goodsClass field, not msg.obj.
					Message msg = Message.obtain();
					msg.obj = goodsClass;
					msg.what = 21;
					handler.sendMessage(msg);
				}
			});
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Plays the select_up animation and, after 400 ms on a pool thread, posts 211. Clearing
		// popupWindow right away keeps a second touch from starting the animation again.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupView.startAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.select_up));
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(400);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(211);
				}
			});
			popupWindow = null;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Click handler for one banner, bound to its index in advertisementBeans by initviewpage. An
	 * id of -1 does nothing.
	 */
	class ViewOnClick implements OnClickListener {
		int currentId = -1;

		public ViewOnClick(int id) {
			currentId = id;
		}

		@Override
		public void onClick(View v) {
			if (currentId != -1) {
				Intent in = null;
				// A null or non-numeric type leaves adType at 0, which matches no case, so no screen
				// opens.
				int adType = 0;
				if (advertisementBeans.get(currentId).getType() != null) {
					try {
						adType = Integer.valueOf(advertisementBeans
								.get(currentId).getType());
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				// Type 1 opens GoodsInfoActivity with type "1" and goods_id. Type 2 opens
				// InformationInfoActivity with information_id.
				switch (adType) {
				case 1:// 跳转商品详情
					in = new Intent(HomeActivity.this,
							GoodsInfoActivity.class);
					in.putExtra("type", "1");
					in.putExtra("goods_id", advertisementBeans
							.get(currentId).getId());
					break;
				case 2:// 跳转资讯详情
					in = new Intent(HomeActivity.this,
							InformationInfoActivity.class);
					in.putExtra("information_id", advertisementBeans.get(
							currentId).getId());
					break;
				}
				if (in != null) {
					startActivity(in);
				}

			}
		}
	}

	public void showPictByTurns() {
		// The first tick runs after 1 second and later ticks every 4 seconds. Each tick runs
		// ScrollTask on the scheduler's own thread.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 当Activity显示出来后，每四秒钟切换一次图片显示
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 4,
				TimeUnit.SECONDS);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Whenever the screen returns, a saved target city replaces the label text.
		try {
			if (SharePerfenceUtil.getChooseTargetCity(getApplicationContext()) != null
					&& selectCity != null) {
				Log.d("msg", "selectCity===1===>>" + selectCity);
				selectCity.setText(SharePerfenceUtil
						.getChooseTargetCity(getApplicationContext()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		if (arg0 == 1) {
			if (arg2 != null && !"".equals(arg2)) {
				// Goods and merchant data are flagged for update only when the city changes.
				// Example: current "A" with result "B" sets both flags; result "A" sets none.
				if (cityName == null
						|| !cityName.equals(arg2
								.getStringExtra(getString(R.string.city_name)))) {
					SharePerfenceUtil
							.setUpdateGoodsData(getApplicationContext());
					SharePerfenceUtil
							.setUpdateMerchantData(getApplicationContext());
				}
				// The returned name is stored even when the extra is absent (null). In that case
				// the label is left unchanged.
				cityName = arg2.getStringExtra(getString(R.string.city_name));
				Log.d("tag", "city======>>>>2" + cityName);
				SharePerfenceUtil.setChooseTargetCity(getApplicationContext(),
						cityName);
				// Both branches set the text whenever the name is not null, so an empty name
				// clears the label.
				if (cityName != null && !"".equals(cityName)) {
					selectCity.setText(cityName);
				} else {
					if (cityName != null) {
						selectCity.setText(cityName);
					}
				}

			} else {
				// With no result data, the label is reset to the last known city.
				if (cityName != null) {
					selectCity.setText(cityName);
					Log.d("msg", "selectCity===2===>>" + selectCity);
				}
			}

		}
	}

	/**
	 * Loads the home goods list. Message 1000 is always posted with the goodsListBeans field,
	 * which keeps its previous value when the request or the parse fails.
	 */
	private void getNetData() {
		startProgressDialog();
		if (this.isNetworkConnected(getApplicationContext())) {
			if (manager != null) {
				manager.addTask(new Runnable() {
					@Override
					public void run() {
						HttpUtil httpUtil = new HttpUtil();
						Map<String, String> pram = new HashMap<String, String>();
						pram.put("platform_id",
								getString(R.string.platform_id));
						pram.put("business_id",
								getString(R.string.business_id));
						// home=1 is always sent. coordinates is sent only when the saved location
						// yields something other than a bare ",".
						pram.put("home", "1");
						try {
							String coordinates = SharePerfenceUtil
									.getLocationInfo(getApplicationContext())
									.getLon()
									+ ","
									+ SharePerfenceUtil.getLocationInfo(
											getApplicationContext()).getLat();

							// A lon and lat that both turn into empty strings combine to ",", so
							// the parameter is left out.
							if (!",".equals(coordinates)) {
								pram.put("coordinates", coordinates);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							String res = httpUtil
									.doPost(getString(R.string.ip)
											.concat(getString(R.string.goods_list_url)),
											pram);
							if (res != null) {
								try {
									if (!"".equals(res)) {
										goodsListBeans = Utils.analyGoodsList(
												res, "goods_list");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						Message msg = Message.obtain();
						msg.obj = goodsListBeans;
						msg.what = 1000;
						handler.sendMessage(msg);
					}
				});
			}
		} else {
			showToast(getString(R.string.net_work_not_use));
			stopProgressDialog();
		}
	}

	/**
	 * Hands the chosen category to MainActivity through static fields in Constant rather than
	 * intent extras. Taps while offline and positions outside goodsClass are ignored.
	 */
	OnItemClickListener gridView_ItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			boolean networkConnected = isNetworkConnected(getApplicationContext());
			try {
				if (networkConnected) {
					if (goodsClass != null && goodsClass.size() > arg2
							&& goodsClass.get(arg2) != null) {
						Constant.tableindex = 2;
						if (goodsClass.get(arg2).getId() != null) {
							Constant.id = goodsClass.get(arg2).getId();
							// The id "-1" is sent with an empty name, and so is a category whose
							// name is null.
							if (goodsClass.get(arg2).getId().equals("-1")) {
								Constant.name = "";
							} else {
								if (goodsClass.get(arg2).getName() != null) {
									Constant.name = goodsClass.get(arg2)
											.getName();
								} else {
									Constant.name = "";
								}
							}
						}

						// categoryindex is the grid position, so it matches goodsClass order.
						Constant.categoryindex = arg2;
						Constant.fromhome = true;
						Intent in = new Intent(getApplicationContext(),
								MainActivity.class);
						startActivity(in);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private OnItemClickListener listOnItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The position indexes goodsListBeans directly. This is correct because every adapter
			// built here wraps that same list.
			if (goodsListBeans.get(arg2) != null) {
				Intent in = new Intent(getApplicationContext(),
						GoodsInfoActivity.class);
				in.putExtra("goods_id", goodsListBeans.get(arg2).getId());
				in.putExtra("type", goodsListBeans.get(arg2).getType());

				startActivity(in);
			}
		}
	};

	private View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Restores the first title bar, hides the second and closes the keyboard.
			layout_title1.setVisibility(View.VISIBLE);
			layout_title2.setVisibility(View.GONE);
			colseKey();
		}
	};

	private View.OnClickListener sercherClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Shows the first title bar again and runs the search on the keyword text.
			layout_title1.setVisibility(View.VISIBLE);
			search();
		}
	};

	View.OnClickListener selectCityOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Offline, only a toast is shown. Otherwise the current label is passed to
			// CityActivity, and the result comes back to onActivityResult with request code 1.
			boolean networkConnected = isNetworkConnected(getApplicationContext());

			if (networkConnected) {
				Intent intent = new Intent();
				intent.putExtra(getString(R.string.city_name), selectCity
						.getText().toString());
				intent.setClass(HomeActivity.this, CityActivity.class);
				startActivityForResult(intent, 1);

			} else {
				showToast(getString(R.string.net_work_not_use));
			}
		}
	};

	private View.OnClickListener backOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// A non-empty saved user name opens MyActivity; an empty or null one opens
			// LoginActivity.
			userName = SharePerfenceUtil.getUserInfo(getApplicationContext())
					.getName();
			if (!"".equals(userName) && userName != null) {
				startActivity(new Intent(getApplicationContext(),
						MyActivity.class));
			} else {
				startActivity(new Intent(getApplicationContext(),
						LoginActivity.class));
			}
		}
	};

	/**
	 * Retry action. Online, it reloads goods and banners and repeats the weekly version check, but
	 * not categories or the platform ad. Offline, it falls back to the cache as onCreate does, but
	 * without catching read errors.
	 */
	private View.OnClickListener updateOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startProgressDialog();
			if (isNetworkConnected(getApplicationContext())) {
				show_noNetwork.setVisibility(View.GONE);
				getNetData();
				getImgData();
				if (System.currentTimeMillis()
						- SharePerfenceUtil
								.getVersionTime(getApplicationContext()) > 1000 * 60 * 60 * 24 * 7) {
					versionUpdate();
				}
			} else {
				goodsListBeans = sqliteHelper.getGoods();
				advertisementBeans = sqliteHelper.getAd();

				if (goodsListBeans.size() > 0 && advertisementBeans.size() > 0) {
					show_noNetwork.setVisibility(View.GONE);

					adapter = new GoodsListAdapter(getApplicationContext(),
							goodsListBeans);
					listView.setAdapter(adapter);

					if (advertisementBeans == null
							|| advertisementBeans.size() == 0) {

					} else {
						if (advertisementBeans.size() == 1) {
							group.setVisibility(View.GONE);
						} else {
							group.setVisibility(View.VISIBLE);
						}
						initviewpage();
						setPoint();
					}
				} else {
					// Nothing can be shown, so message 0 dismisses the progress dialog 500 ms
					// later.
					show_noNetwork.setVisibility(View.VISIBLE);
					handler.sendEmptyMessage(0);
				}
			}
		}
	};

	private void revampSoftKeyboardButton() {
		// Acts on the release of Enter. Returning false lets the EditText still handle the key
		// itself.
		keyword.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 修改回车键功能
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_UP) {
					colseKey();
					search();
				}
				return false;
			}
		});
	}

	private void search() {
		// Empty input only shows a toast. In both cases the field is cleared afterwards, and type
		// goes along with the name to SearchActivity.
		searchName = keyword.getText().toString();
		if (searchName == null || "".equals(searchName)) {
			showToast("搜索内容不能为空");
		} else {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), SearchActivity.class);
			intent.putExtra("name", searchName);
			intent.putExtra("type", type);
			startActivity(intent);
		}
		keyword.setText("");
	}

	private String searchName;
	List<SearchList> searchLists;

	/**
	 * Called from onCreate before any search has run, so name is sent as null at that point;
	 * HashMap accepts null values. A response that is empty or the literal "null" leaves
	 * searchLists as it was.
	 */
	private void getdataformnet() {
		startProgressDialog();
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("name", searchName);
				pram.put("type", type);
				String res = httpUtil.doPost(
						getString(R.string.ip).concat(
								getString(R.string.search_url)), pram);
				if (res != null) {
					try {
						if (!"".equals(res) && !"null".equals(res)) {
							searchLists = new ArrayList<SearchList>();
							searchLists = Utils.analySearchList(res);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				Message msg = Message.obtain();
				msg.obj = searchLists;
				msg.what = 300;
				handler.sendMessage(msg);
			}
		});

	}

	/**
	 * Pool workers post their results here, so lists, grid and pagers change on the UI thread
	 * (ScrollTask sets the dot images on its own thread). The what codes are: 0 delayed dismiss, 11 banners, 1000 goods, 300 search, 201/202 version, 100
	 * banner tick, 21 categories, 900 popup ad.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Dismisses the progress dialog 500 ms later on a Timer thread; the timer cancels
			// itself after running once.
			case 0:
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						stopProgressDialog();
						timer.cancel();
					}
				}, 500);
				break;
			case 11:
				adBeans = (List<AdvertisementBean>) msg.obj;
				// More than two ads are split so that the last two become the small ads.
				if (adBeans != null && adBeans.size() > 2) {
					show_img.setVisibility(View.VISIBLE);
					// Example: 5 ads put indices 0 to 2 into the pager, index 3 into img_ad1 and
					// index 4 into img_ad2. A refresh replaces the ads it had before.
					advertisementBeans = new ArrayList<AdvertisementBean>();
					for (int i = 0; i < adBeans.size() - 2; i++) {
						advertisementBeans.add(i, adBeans.get(i));
					}
					smallAdBeans.clear();
					smallAdBeans.add(0, adBeans.get(adBeans.size() - 2));
					smallAdBeans.add(1, adBeans.get(adBeans.size() - 1));

				} else {
					// With two or fewer ads, all of them go to the pager and the small-ad row is
					// hidden. smallAdBeans keeps anything an earlier refresh put there.
					advertisementBeans = adBeans;
					show_img.setVisibility(View.GONE);
					advertisementBeans = adBeans;
				}
				if (advertisementBeans == null
						|| advertisementBeans.size() == 0) {

				} else {
					if (advertisementBeans.size() == 1) {
						group.setVisibility(View.GONE);
					} else {
						group.setVisibility(View.VISIBLE);
					}
					// The cache write is skipped while Constant.dbadlocked is set. The worker
					// captures ads, so if advertisementBeans is replaced later, the list being
					// written does not change.
					if (!Constant.dbadlocked) {
						if (manager != null) {
							final List<AdvertisementBean> ads = advertisementBeans;
							manager.addTask(new Runnable() {
								@Override
								public void run() {
									sqliteHelper.addAd(ads);
								}
							});
						}
					}
					if (smallAdBeans.size() > 0) {
						String imageUrl = smallAdBeans.get(0).getPath();
						// FinalBitmap loads a non-empty path into the view; an empty or null path
						// shows the nopicture drawable instead.
						if (imageUrl != null && !"".equals(imageUrl)) {
							FinalBitmap.create(getApplicationContext()).display(img_ad1,
									imageUrl);
						} else {
							img_ad1.setImageResource(R.drawable.nopicture);
						}
						if (smallAdBeans.size() > 1) {
							String image = smallAdBeans.get(1).getPath();
							if (image != null && !"".equals(image)) {
								FinalBitmap.create(getApplicationContext()).display(img_ad2,
										image);
							} else {
								img_ad2.setImageResource(R.drawable.nopicture);
							}
						}
					}
					// The pager is built first and the dots second. setPoint fills imageViews
					// before any page change can call the new listener.
					initviewpage();
					setPoint();
				}
				break;
			case 1000:
				goodsListBeans = (List<GoodsListBean>) msg.obj;
				if (goodsListBeans == null || goodsListBeans.size() == 0) {
					show_noData.setVisibility(View.VISIBLE);
				} else {
					show_noData.setVisibility(View.GONE);
					adapter = new GoodsListAdapter(getApplicationContext(),
							goodsListBeans);
					listView.setAdapter(adapter);
					// The goods are cached on the pool unless Constant.dbinfolocked is set. The
					// worker reads the goodsListBeans field when it runs.
					if (!Constant.dbinfolocked) {
						if (manager != null) {
							manager.addTask(new Runnable() {
								@Override
								public void run() {
									sqliteHelper.addGoods(goodsListBeans);
								}
							});
						}
					}
				}
				// The dialog is dismissed whether the list was empty or not.
				stopProgressDialog();
				break;

			case 300:
				searchLists = (List<SearchList>) msg.obj;
				// A null result list shows a "no matching data" toast.
				if (searchLists == null || "".equals(searchLists)) {
					showToast(getString(R.string.not_aboat_hint_data));
				}
				stopProgressDialog();
				break;
			// 201 means the server version equals this app's versionName, and a true state is
			// saved.
			case 201:
				SharePerfenceUtil.saveState(getApplicationContext(), true);
				break;
			// 202 means the versions differ. Building an UpdateUtil with this activity and the
			// fetched Version starts the update flow.
			case 202:
				if (!"".equals(versionBean) && versionBean != null) {
					if (!getClientVersion().equals(versionBean.getVersion())) {
						updateUtil = new UpdateUtil(HomeActivity.this, versionBean);
					} else if (getClientVersion()
							.equals(versionBean.getVersion())) {
						showToast(getString(R.string.version_noupdate));
						if (updateUtil != null) {
							UpdateUtil.UserCancleDownload();
						}
					} else {
						showToast(getString(R.string.net_work_not_use));
						stopProgressDialog();
					}
				} else {
					showToast(getString(R.string.version_noupdate));
				}
				break;
			case 100:
				// The pager moves to the index ScrollTask has just advanced to. The page listener
				// then sets currentItem to that same value.
				goods_viewpager.setCurrentItem(currentItem);
				break;
			case 21:
				// Builds the category grid with four columns from the goodsClass field and hides
				// the class pager frame.
				homeClassAdapter = new HomeClassAdapter(getApplicationContext(),
						goodsClass, wm);
				gridview_class.setAdapter(homeClassAdapter);
				gridview_class.setNumColumns(4);
				frameLayout_homeviewpager.setVisibility(View.GONE);
				break;
			case 900:
				showAdImgView();
				break;
			}
		}

		// Shows one popup ad only while SharePerfenceUtil.getShouldAdShow is true.
		private void showAdImgView() {
			if (PlatformAdBeans != null && PlatformAdBeans.size() > 0) {
				if (PlatformAdBeans != null && PlatformAdBeans.size() > 0) {
					if (SharePerfenceUtil.getShouldAdShow(HomeActivity.this)) {
						// nextInt(size) is in [0, size). Example: with 3 ads it returns 0, 1 or 2.
						// Only an ad whose showonce is "2" is used, and the overlay appears only
						// if its path is not null.
						int index = new Random()
								.nextInt(PlatformAdBeans.size());
						if (PlatformAdBeans.get(index).getShowonce() != null
								&& PlatformAdBeans.get(index).getShowonce()
										.equals("2")) {
							if (PlatformAdBeans.get(index).getPath() != null) {
								home_showad_rlayid.setVisibility(View.VISIBLE);
								FinalBitmap.create(HomeActivity.this).display(
										home_showad_ivid, 
										PlatformAdBeans.get(index).getPath());
							}
							// The index is kept even when the path is null, so a tap on the
							// overlay area still resolves to this ad.
							adindex = index;
						}
					}
				}
			}
		}
	};

	/**
	 * Builds one indicator dot per banner, with the first one marked active. A refresh replaces
	 * the dots already in group.
	 */
	private void setPoint() {
		group.removeAllViews();
		// The array length equals the banner count, so ScrollTask wraps after that many ticks.
		imageViews = new ImageView[advertisementBeans.size()];
		for (int i = 0; i < advertisementBeans.size(); i++) {
			imageView = new ImageView(this);
			imageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			imageView.setPadding(0, 0, 8, 0);
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i].setImageResource(R.drawable.home_img_point_yes);
			} else {
				imageViews[i].setImageResource(R.drawable.home_img_point_no);
			}
			group.addView(imageViews[i]);
		}
	}

	/**
	 * Builds one ImageView page per banner. The cache file path is IMG_CACHE_PATH plus the md5 of
	 * the image URL.
	 */
	private void initviewpage() {
		viewlist = new ArrayList<View>();
		for (int i = 0; i < advertisementBeans.size(); i++) {
			final String path = Constant.IMG_CACHE_PATH
					+ ImageUtil.md5(advertisementBeans.get(i).getPath());
			final ImageView view = new ImageView(getApplicationContext());
			LayoutParams layout = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			view.setScaleType(ScaleType.CENTER_CROP);
			view.setLayoutParams(layout);
			view.setOnClickListener(new ViewOnClick(i)); // 增加图片点击事件
			// The tag is the cache path, and the callback uses it to find the view again with
			// findViewWithTag.
			view.setTag(path);
			// loadImage returns the bitmap now if it can, otherwise null, and then calls the
			// callback when a bitmap is ready. A late bitmap switches the view to FIT_XY; the
			// immediate case keeps CENTER_CROP.
			Bitmap map = ImageUtil.loadImage(path, advertisementBeans.get(i)
					.getPath(), new ImageCallback() {
				@Override
				public void loadImage(Bitmap bitmap, String imagePath) {
					ImageView iview = (ImageView) view.findViewWithTag(path);
					if (bitmap != null) {
						iview.setScaleType(ScaleType.FIT_XY);
						iview.setImageBitmap(bitmap);
					}
				}
			});
			if (map != null) {
				view.setImageBitmap(map);
			} else {
				view.setImageResource(R.drawable.nopicture);
			}
			viewlist.add(view);
		}
		MypageAdapter adapter = new MypageAdapter(viewlist);
		goods_viewpager.setAdapter(adapter);
		goods_viewpager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Marks the selected dot and clears the others, then stores the position so the
				// auto-scroll continues from the page the user swiped to.
				for (int i = 0; i < imageViews.length; i++) {
					imageViews[position]
							.setImageResource(R.drawable.home_img_point_yes);
					if (position != i) {
						imageViews[i]
								.setImageResource(R.drawable.home_img_point_no);
					}
				}
				currentItem = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Posts message 11 with adBeans. A failed request or parse sends the previous list.
	 */
	private void getImgData() {
		if (manager != null) {
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("business_id", getString(R.string.business_id));
					pram.put("platform_id", getString(R.string.platform_id));
					String res = httpUtil.doPost(
							getString(R.string.ip).concat(
									getString(R.string.advertisement_url)),
							pram);
					if (res != null) {
						try {
							if (!"".equals(res)) {
								adBeans = Utils.analyAdvertisement(res);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg = Message.obtain();
					msg.obj = adBeans;
					msg.what = 11;
					handler.sendMessage(msg);
				}
			});
		}
	}

	private void colseKey() {
		// Hides the soft keyboard opened for the keyword field.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(keyword.getWindowToken(), 0);
	}

	Version versionBean;
	UpdateUtil updateUtil;

	/**
	 * Posts 201 when the server version equals getClientVersion(), 202 when it differs, and 200
	 * when no Version could be built.
	 */
	private void versionUpdate() {

		if (manager != null) {
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					HttpUtil req = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					String result = req
							.doPost(getString(R.string.ip)
									.concat(getString(R.string.get_version_url)),
									pram);
					try {
						versionBean = Utils.analyversion(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (versionBean != null && !"".equals(versionBean)) {

						if (getClientVersion().equals(
								versionBean.getVersion())) {
							handler.sendEmptyMessage(201);
						} else {
							handler.sendEmptyMessage(202);
						}
					} else {
						handler.sendEmptyMessage(200);
					}

				}
			});
		}
	}

	/**
	 * Returns the versionName from the package manager's PackageInfo for this app.
	 */
	public String getClientVersion() { // 获取当前应用的版本号
		PackageManager packageManager = getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo.versionName;
	}

	private class ScrollTask implements Runnable {

		@Override
		public void run() {
			// Runs on the scheduler thread and locks on goods_viewpager. The pager itself is moved
			// on the UI thread through message 100.
			synchronized (goods_viewpager) {
				// imageViews is set only by setPoint(); until banner data arrives this tick is
				// skipped, as a throw here would end the schedule.
				if (imageViews == null) {
					return;
				}
				// The dot for the current index is marked before the index is advanced.
				for (int i = 0; i < imageViews.length; i++) {
					imageViews[currentItem]
							.setImageResource(R.drawable.home_img_point_yes);
					if (currentItem != i) {
						imageViews[i]
								.setImageResource(R.drawable.home_img_point_no);
					}
				}
				// Wraps around. Example with 3 banners: currentItem goes 0 to 1, 1 to 2, then 2
				// back to 0.
				if ((imageViews.length - 1) > currentItem) {
					currentItem++;
				} else {
					currentItem = 0;
				}

				handler.sendEmptyMessage(100);
			}
		}
	}

	/**
	 * Back is consumed and goes through exitSystem instead of the default finish; other keys keep
	 * their default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			exitSystem();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		Intent in = new Intent();
		switch (v.getId()) {
		// Opens the popup ad's jumpurl with ACTION_VIEW when an ad was picked and its URL is not
		// empty. A failure to start the viewer is printed.
		case R.id.home_showad_rlayid:
			if (adindex != -1) {
				if (PlatformAdBeans != null && PlatformAdBeans.size() > adindex) {
					if (PlatformAdBeans.get(adindex).getJumpurl() != null
							&& !PlatformAdBeans.get(adindex).getJumpurl()
									.equals("")) {
						try {
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							Uri content_url = Uri.parse(PlatformAdBeans
									.get(adindex).getJumpurl());
							intent.setData(content_url);
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			break;
		case R.id.home_closead_ivid:// 关闭平台广告
			// Saves the ad's hour value through saveAdTime. When adindex is still -1, the get
			// throws, the exception is printed and the overlay is still hidden.
			try {
				SharePerfenceUtil
						.saveAdTime(getApplicationContext(), PlatformAdBeans
								.get(adindex).getHour());
			} catch (Exception e) {
				e.printStackTrace();
			}
			home_showad_rlayid.setVisibility(View.GONE);
			break;
		case R.id.img_ad1:// 小广告1
			try {
				// Type "1" opens goods details; any other type opens information details. If
				// smallAdBeans has no entry at this index, the exception is printed and nothing
				// opens.
				if ("1".equals(smallAdBeans.get(0).getType())) {
					in.setClass(getApplicationContext(),
							GoodsInfoActivity.class);
					in.putExtra("type", "1");
					in.putExtra("goods_id", smallAdBeans.get(0).getId());
				} else {
					in.setClass(getApplicationContext(),
							InformationInfoActivity.class);
					in.putExtra("information_id", smallAdBeans.get(0).getId());
				}
				startActivity(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.img_ad2:// 小广告2
			try {
				if ("1".equals(smallAdBeans.get(1).getType())) {
					in.setClass(getApplicationContext(),
							GoodsInfoActivity.class);
					in.putExtra("type", "1");
					in.putExtra("goods_id", smallAdBeans.get(1).getId());
				} else {
					in.setClass(getApplicationContext(),
							InformationInfoActivity.class);
					in.putExtra("information_id", smallAdBeans.get(1).getId());
				}
				startActivity(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Splits the categories over two grid pages: indices 0 to 3 on the first and the rest on the
	 * second. Example: 10 categories put 0 to 3 on page 0 and 4 to 9 on page 1. The first page
	 * needs at least four entries.
	 */
	public void initgviewpager() {
		grid_viewlist = new ArrayList<View>();
		for (int i = 0; i < 2; i++) {
			// Each iteration replaces the gridview_class field, so afterwards it refers to the
			// second page's grid.
			gridview_class = new MyGridView(getApplicationContext());
			if (i == 0) {
				List<ClassBeans> datas = new ArrayList<ClassBeans>();
				for (int k = 0; k < 4; k++) {
					datas.add(goodsClass.get(k));
				}
				homeClassAdapter = new HomeClassAdapter(getApplicationContext(),
						datas, wm);
				gridview_class.setAdapter(homeClassAdapter);
				gridview_class.setNumColumns(4);
			} else if (i == 1) {
				List<ClassBeans> datas = new ArrayList<ClassBeans>();
				for (int k = 4; k < goodsClass.size(); k++) {
					datas.add(goodsClass.get(k));
				}
				homeClassAdapter = new HomeClassAdapter(getApplicationContext(),
						datas, wm);
				gridview_class.setAdapter(homeClassAdapter);
				gridview_class.setNumColumns(4);
			}
			grid_viewlist.add(gridview_class);
			Log.d("msg", "size======>>>>" + grid_viewlist.size());
		}
		MygridpageAdapter gridpageradapter = new MygridpageAdapter(grid_viewlist);
		Log.d("msg", "size======>>>>notNull");
		g_viewpager.setAdapter(gridpageradapter);
		g_viewpager.setCurrentItem(0);
		g_viewpager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < imageViews.length; i++) {
					imageViews1[position]
							.setImageResource(R.drawable.home_img_point_yes);
					if (position != i) {
						imageViews1[i]
								.setImageResource(R.drawable.home_img_point_no);
					}
				}
				currentItem = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Builds two dots in group1, with the first marked active. group1 is not cleared first, so
	 * each call adds two more.
	 */
	private void setPoint2() {
		imageViews1 = new ImageView[2];
		for (int i = 0; i < 2; i++) {
			imageView1 = new ImageView(this);
			imageView1.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			imageView1.setPadding(0, 0, 8, 0);
			imageViews1[i] = imageView1;
			if (i == 0) {
				imageViews1[i].setImageResource(R.drawable.home_img_point_yes);
			} else {
				imageViews1[i].setImageResource(R.drawable.home_img_point_no);
			}
			group1.addView(imageViews1[i]);
		}

	}
}
