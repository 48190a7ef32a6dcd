/*
 * Shows the member center screen: a set of rows that each open a member feature, plus a back arrow
 * and a login button. onCreate binds the views and click listeners once. onResume rereads the
 * stored user's name into memberName and sets the title and button label from it, so a login made
 * on another screen shows up on return. onClick checks that cached name for every feature row and
 * shows a login prompt when it is null or empty; the login button and the back arrow work either
 * way.
 */
package com.renrorio.ynbh.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.renrorio.ynbh.R;
import com.renrorio.ynbh.beans.LoginInfo;
import com.renrorio.ynbh.utils.SharePerfenceUtil;
import com.renrorio.ynbh.utils.ThreadPoolManager;

/**
 * 我的中心页
 * 
 */
public class MyActivity extends StsActivity implements View.OnClickListener {
	/**
	 * 我的购物车
	 */
	RelativeLayout layout_my_shopcar;
	/**
	 * 我的收货地址
	 */
	RelativeLayout layout_my_address;
	/** 我的收藏-商品 */
	RelativeLayout layout_goods_collect;
	/**
	 * 我的订单
	 */
	RelativeLayout layout_my_order;
	/** 待评价的商品*/
	RelativeLayout wait_discuss;
	/** 意见反馈 */
	RelativeLayout layout_more_leave_message;
	/**
	 * Read once in setEvent; login checks in this screen use memberName instead, which is
	 * refreshed on each resume.
	 */
	LoginInfo loginInfo;

	ImageView back_img_id;
	TextView user_cancel;
	TextView page_title;
	ThreadPoolManager manager;
	/**
	 * Set by cheakLogin on every resume; a null or empty value means logged out and blocks each
	 * feature row in onClick.
	 */
	String memberName;
	
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my);
		manager = ThreadPoolManager.getInstance();
		init();
		// Only a toast is shown; the views are already bound, so the screen stays usable offline.
		if(!isNetworkConnected(getApplicationContext())){
			showToast(getString(R.string.net_work_not_use));
		}
	}
	
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	};
	private void init() {
		layout_goods_collect = (RelativeLayout) findViewById(R.id.layout_goods_collect);
		layout_my_shopcar = (RelativeLayout) findViewById(R.id.layout_my_shopcar);
		layout_my_address = (RelativeLayout) findViewById(R.id.layout_my_address);
		layout_my_order = (RelativeLayout) findViewById(R.id.layout_my_order);
		back_img_id = (ImageView)findViewById(R.id.back_img_id);
		user_cancel = (TextView)findViewById(R.id.user_cancel);
		page_title = (TextView)findViewById(R.id.page_title);
		wait_discuss = (RelativeLayout)findViewById(R.id.wait_discuss);
		layout_more_leave_message = (RelativeLayout)findViewById(R.id.layout_more_leave_message);
		// setEvent calls setOnClickListener on the fields just bound, so it must run after the
		// findViewById calls above.
		setEvent();
	}

	private void setEvent() {
		loginInfo = SharePerfenceUtil.getUserInfo(getApplicationContext());
		layout_goods_collect.setOnClickListener(this);
		layout_my_shopcar.setOnClickListener(this);
		layout_my_address.setOnClickListener(this);
		back_img_id.setVisibility(View.VISIBLE);
		back_img_id.setOnClickListener(this);
		user_cancel.setOnClickListener(this);
		layout_my_order.setOnClickListener(this);
		wait_discuss.setOnClickListener(this);
		layout_more_leave_message.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager = null;
	}

	@Override
	protected void onResume() {
		JPushInterface.onResume(this);
		super.onResume();
		// A failure while reading stored user info is only logged, and the title and button keep
		// their previous text.
		try {
			cheakLogin();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 登陆判断
	 */
	private void cheakLogin(){
		memberName = "";
		// getUserInfo(...) never returns null; logged out, its name is null.
		memberName= SharePerfenceUtil.getUserInfo(getApplicationContext()).getName();
		// Null and empty both count as logged out; a stored name of "" gets the login label and
		// the generic member title.
		if(memberName!=null&&(!"".equals(memberName))){
			user_cancel.setText(getString(R.string.cancel_login));
			if(page_title!=null) {
				page_title.setText(memberName);
			}
		}else{
			user_cancel.setText(getString(R.string.my_order_login));
			if(page_title!=null) {
				page_title.setText(getString(R.string.member_info_title));
			}
		}
	}
	@Override
	public void onClick(View v) {
		// One Intent is created up front; most branches fill it with setClass, while the
		// wait_discuss branch replaces it.
		Intent it = new Intent();
		switch (v.getId()) {
		// 我的收货地址
		case R.id.layout_my_address:
			if((memberName==null||memberName.equals(""))){
				showToast(getString(R.string.login_first));
			}else{
				it.setClass(getApplicationContext(), MyAddressActivity.class);
				// Type "1" makes MyAddressActivity skip its pick-and-return row listener and not
				// set result 601 when going back.
				it.putExtra("type", "1");
				startActivity(it);
			}
			break;
		case R.id.wait_discuss:
			if((memberName==null||memberName.equals(""))){
				showToast(getString(R.string.login_first));
			}else{
				it = new Intent(this,CommentActivity.class);
				startActivity(it);
			}
			break;
		// 意见反馈
		case R.id.layout_more_leave_message:
			if((memberName==null||memberName.equals(""))){
				showToast(getString(R.string.login_first));
			}else{
				it.setClass(getApplicationContext(), LeaveMessageActivity.class);
				startActivity(it);
			}
			break;
		// 我的订单
		case R.id.layout_my_order:
			if((memberName==null||memberName.equals(""))){
				showToast(getString(R.string.login_first));
			}else{
				it.setClass(getApplicationContext(),MyOrderActivity.class);
				startActivity(it);
			}
			break;
		// 收藏商品
		case R.id.layout_goods_collect:
			if((memberName==null||memberName.equals(""))){
				showToast(getString(R.string.login_first));
			}else{
				it.setClass(getApplicationContext(),CollectListActivity.class);
				// The collect list is opened with type "2" and its title passed as an extra.
				it.putExtra("type", "2");
				it.putExtra("title", getString(R.string.my_collect_goods));
				startActivity(it);
			}
			break;
		// 我的购物车
		case R.id.layout_my_shopcar:
			if((memberName==null||memberName.equals(""))){
				showToast(getString(R.string.login_first));
			}else{
				it.setClass(getApplicationContext(), MyShopCarActivity.class);
				startActivity(it);
			}
			break;
		// 登陆操作
		case R.id.user_cancel:
			// This branch runs under both the login and the logout label: it opens LoginActivity,
			// then passes null to setUserInfo, and memberName is reread when this screen resumes.
			it.setClass(getApplicationContext(), LoginActivity.class);
			startActivity(it);
			SharePerfenceUtil.setUserInfo(getApplicationContext(), null);
			break;
		case R.id.back_img_id:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the BACK down event is consumed and finishes the activity; any other key gets the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
        	finish();
        	return true;
        }
        return super.onKeyDown(keyCode, event);
	}
}
