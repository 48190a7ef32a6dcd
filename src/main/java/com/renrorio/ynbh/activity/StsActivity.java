/*
 * Base class for the app's screens. onCreate stores the StsApplication in app, so subclasses must
 * call super.onCreate before using it. It also provides a toast helper, a network check, and a
 * single progress dialog tracked in loadingDialog. A two-press exit, two-place rounding, and
 * shortcuts that drop category or choice pop-ups below a view complete the set.
 */
package com.renrorio.ynbh.activity;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.renrorio.ynbh.R;
import com.renrorio.ynbh.application.StsApplication;
import com.renrorio.ynbh.beans.ClassBeans;
import com.renrorio.ynbh.view.ChoicePopWindow;
import com.renrorio.ynbh.view.ClassPopWindow;
import com.renrorio.ynbh.view.CustomProgressDialog;
import com.renrorio.ynbh.view.SubClassPopWindow;

import java.math.BigDecimal;
import java.util.List;

/**
 * 所有界面的基类：提示、网络判断、加载框、退出、分类弹出框。
 */
public class StsActivity extends Activity {
	/**
	 * The cast in onCreate requires the process's Application object to be an StsApplication.
	 */
	public StsApplication app;
	private CustomProgressDialog loadingDialog;
	/** 上一次按返回键的时间，两秒内再按一次才退出 */
	private long exitTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (StsApplication) getApplication();
	}

	public void showToast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_LONG).show();
	}

	/**
	 * 是否有可用的网络连接
	 */
	public boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Reports not connected when there is no active network at all.
		return info != null && info.isConnected();
	}

	public void startProgressDialog() {
		startProgressDialog(this);
	}

	/**
	 * 标签页里的界面用父界面显示加载框；单独运行时 parent 为空，用自己。
	 */
	public void startProgressDialog(Activity parent) {
		// A dialog that is still showing is kept, so repeated calls show only one. A dismissed or
		// never-created dialog is replaced with a new one.
		if (loadingDialog == null || !loadingDialog.isShowing()) {
			loadingDialog = new CustomProgressDialog(parent != null ? parent : this);
			loadingDialog.show();
		}
	}

	/**
	 * 可以在任何线程调用（定时器里也会调用），关闭在主线程进行。
	 */
	public void stopProgressDialog() {
		// Goes through runOnUiThread, which runs at once when the caller is already on the main
		// thread and otherwise posts to it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					// Cleared so the next startProgressDialog creates a fresh dialog.
					loadingDialog = null;
				}
			}
		});
	}

	/**
	 * 两秒内连按两次返回键退出整个应用（标签页里连同父界面一起关闭）。
	 */
	public void exitSystem() {
		// The first press, or a press more than 2000 ms after the last hint, only shows the hint
		// and restarts the window. Presses at t and t+1500 ms exit; at t and t+2500 ms the second
		// press just shows the hint again.
		if (System.currentTimeMillis() - exitTime > 2000) {
			showToast(getString(R.string.exit_back));
			exitTime = System.currentTimeMillis();
		} else {
			(getParent() != null ? getParent() : this).finishAffinity();
		}
	}

	/**
	 * 四舍五入保留两位小数，例如 12.345 得 12.35。
	 */
	public Double subTwoNum(Double num) {
		// Building from the double's decimal string rounds the printed value, so 2.675 gives 2.68,
		// not the 2.67 that new BigDecimal(2.675) would give.
		BigDecimal bg = new BigDecimal(num + "");
		return bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/** 一级分类弹出框，显示在 view 下方 */
	public void showClassPop(View view, List<ClassBeans> list, String type, int index) {
		new ClassPopWindow(this, list, type, index).showAsDropDown(view);
	}

	/** 两级分类弹出框，显示在 view 下方 */
	public void SubClassPop(View view, List<ClassBeans> list, String type, int index) {
		new SubClassPopWindow(this, list, type, index).showAsDropDown(view);
	}

	/** 排序、推荐等选择弹出框，显示在 view 下方 */
	public void showChoicePop(View view, List<ClassBeans> list, String type, int index) {
		new ChoicePopWindow(this, list, type, index).showAsDropDown(view);
	}
}
