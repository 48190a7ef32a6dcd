/*
 * Splash screen that resets some startup state, starts Baidu location, and then opens
 * MainActivity. When offline, a 3-second timer opens it. When online, the share-content request is
 * queued and a 6-second timer is set, and a reverse-geocode result that names a city can open it
 * sooner. Every path that opens MainActivity first calls isClose.compareAndSet(false, true), so
 * only the first one to arrive starts it and finishes this screen. The location listener stores
 * latitude and longitude and asks for a reverse geocode. The address callback saves the city and
 * coordinates to preferences.
 */
package com.renrorio.ynbh.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.renrorio.ynbh.R;
import com.renrorio.ynbh.application.StsApplication;
import com.renrorio.ynbh.beans.City;
import com.renrorio.ynbh.beans.Version;
import com.renrorio.ynbh.constant.Constant;
import com.renrorio.ynbh.utils.HttpUtil;
import com.renrorio.ynbh.utils.SharePerfenceUtil;
import com.renrorio.ynbh.utils.ThreadPoolManager;
import com.renrorio.ynbh.utils.UpdateUtil;
import com.renrorio.ynbh.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

public class LoadingActivity extends StsActivity {
	private Double latitude, longitude;
	ThreadPoolManager manager;
	UpdateUtil updateUtil;
	/**
	 * Starts false; it flips to true once, when the first path opens MainActivity.
	 */
	AtomicBoolean isClose = new AtomicBoolean();
	Version versionBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		manager = ThreadPoolManager.getInstance();
		initData();//初始化数据
		initLocation();
		if (isNetworkConnected(getApplicationContext())) {
			getdataformnet();
		} else {
			showToast(getString(R.string.net_work_not_use));
			new Timer().schedule(new TimerTask() {
				
				@Override
				public void run() {
					// Runs on the Timer's thread; the compare-and-set stops a second launch if the
					// geocode path already won.
					if (isClose.compareAndSet(false, true)) {
						startActivity(new Intent(LoadingActivity.this, MainActivity.class));
						finish();
					}
				}
			}, 3000);
		}
	}

	private void initData() {
		try {
			// Resets three static flags in Constant to false and clears three stored preference
			// entries; any exception is printed and startup continues.
			Constant.dbgoodslocked = false;
			Constant.dbadlocked = false;
			Constant.dbinfolocked = false;
			SharePerfenceUtil.clearChooseTargetCity(getApplicationContext());
			SharePerfenceUtil.clearUpdateMerchantData(getApplicationContext());//清除商家类别更新标识符
			SharePerfenceUtil.clearUpdateGoodsData(getApplicationContext());//清除品牌更新标识符
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void initLocation() {
		// Created and initialised only once and kept on the application object, so later calls
		// reuse it.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(getString(R.string.baidu_key), new StsApplication.MyGeneralListener());
		}
		app.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
		// 需要调用一次 start，程序才会执行 Listener
		app.mBMapMan.start();
	}

	@Override
	protected void onResume() {
		JPushInterface.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Leaving the screen stops location updates and the map manager, so no geocode result is
		// requested after this.
		app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);// 取消监听
		app.mBMapMan.stop();
		JPushInterface.onPause(this);
		super.onPause();
	}

	/**
	 * 定位：退出前需执行
	 * app.mBMapMan.getLocationManager().removeUpdates(mLocationListener); 取消监听，
	 * 使用定位功能前需调用 app.mBMapMan.start();
	 */
	private String cityLocation;

	LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				// Without network the fix is ignored: no geocode runs and the coordinates stay
				// unset.
				if (isNetworkConnected(getApplicationContext())) {
					// 根据当前经纬度拿到要对应的城市的信息
					MKSearch mSearch = new MKSearch();
					mSearch.init(app.mBMapMan, new MySearchListener());
					// GeoPoint takes whole microdegrees, for example latitude 25.04 becomes
					// 25040000; the cast truncates any remaining fraction.
					GeoPoint point = new GeoPoint((int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6));
					mSearch.reverseGeocode(point);
					// 设置经纬度
					latitude = location.getLatitude();
					longitude = location.getLongitude();
				}
			}
		}
	};

	class MySearchListener implements MKSearchListener {

		@Override
		public void onGetPoiResult(MKPoiResult res, int arg1, int error) {

		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {

		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult res, int error) {

		}

		@Override
		public void onGetRGCShareUrlResult(String url, int error) {
		}

		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {

		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {

		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {

		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult res, int error) {

		}

		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			// A nonzero error or a null result does nothing, leaving the 6-second timer to open
			// MainActivity.
			if (error == 0) {
				if (res != null) {
					cityLocation = res.addressComponents.city;
					// A city is stored only when its name is non-empty and neither coordinate is
					// exactly 0.
					if (null != cityLocation && !"".equals(cityLocation) && latitude != 0 && longitude != 0) {
						City city = new City();
						city.setName(cityLocation);
						city.setLat("" + latitude);
						city.setLon("" + longitude);
						SharePerfenceUtil.setLocationInfo(getApplicationContext(), city);
						// 尚未选择城市时，使用定位城市
						if(TextUtils.isEmpty(SharePerfenceUtil.getChooseTargetCity(getApplicationContext()))){
							SharePerfenceUtil.setChooseTargetCity(getApplicationContext(), cityLocation);
							Log.d("msg", "cityLocation======>>>"+cityLocation);
						}
						if (isClose.compareAndSet(false, true)) {
							startActivity(new Intent(LoadingActivity.this, MainActivity.class));
							finish();
						}
					} else {
						// isClose stays false on this path, so the pending timer's compare-and-set
						// still succeeds and starts MainActivity.
						finish();
					}
				}
			}

		}
	}

	private void getdataformnet() {
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				// The reply is handed to Utils.analyShareContent, and a parse failure is only
				// printed; nothing waits for this task.
				String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.share_url)), pram);
				try {
					Utils.analyShareContent(res);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// Scheduled right after queuing the request, so MainActivity can open before the share
		// content has been fetched or parsed.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				if (isClose.compareAndSet(false, true)) {
					startActivity(new Intent(LoadingActivity.this, MainActivity.class));
					finish();
				}
			}
		}, 6000);
	}
}
