/*
 * Application object for the process. onCreate records it in instance, which MyGeneralListener
 * uses as its toast context. mBMapMan is the shared map manager field.
 */
package com.renrorio.ynbh.application;

import android.app.Application;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

/**
 * 应用对象：持有整个进程共用的地图管理器 mBMapMan（由 LoadingActivity 创建并初始化）。
 */
public class StsApplication extends Application {
	private static StsApplication instance;
	public BMapManager mBMapMan = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored here so the static listener can show toasts without a context of its own; it
		// relies on onCreate having run first.
		instance = this;
	}

	/**
	 * 地图引擎的网络和授权错误，提示给用户。
	 */
	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			Toast.makeText(instance, "您的网络出错啦！", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onGetPermissionState(int iError) {
			Toast.makeText(instance, "地图授权Key错误！", Toast.LENGTH_LONG).show();
		}
	}
}
