/*
 * Loads one goods item on the shared thread pool and fills the detail views in the main-thread
 * handler on message 1000. The parsed item is kept in goods for the share panel. Adding to the
 * cart needs a saved user with a name; it posts one unit and reports the reply through message
 * 1001. The comments button opens the comment list for this goods id. The share button shows a
 * bottom popup with the item name and a detail link.
 */
package com.renrorio.ynbh.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.renrorio.afinal.FinalBitmap;
import com.renrorio.ynbh.R;
import com.renrorio.ynbh.beans.GoodsListBean;
import com.renrorio.ynbh.beans.LoginInfo;
import com.renrorio.ynbh.utils.HttpUtil;
import com.renrorio.ynbh.utils.SharePerfenceUtil;
import com.renrorio.ynbh.utils.ThreadPoolManager;
import com.renrorio.ynbh.utils.Utils;
import com.renrorio.ynbh.view.SharePopWindow;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 商品详情：加入购物车、查看评论、分享
 */
public class GoodsInfoActivity extends StsActivity implements View.OnClickListener {

	ThreadPoolManager manager;
	private String goods_id;
	/** 列表传来的买卖类型 */
	private String type;
	/**
	 * Null until message 1000 delivers a parsed item, and it stays null if loading failed.
	 */
	GoodsListBean goods;

	private TextView page_title;
	private ImageView back_img_id;
	private ImageView goods_image_view_id;
	private TextView goods_info_name, goods_info_price, goods_info_oldPrice, goods_info_discount,
			goods_info_intro, merchant_name;
	private TextView add_shopcar, showcomment, goods_share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_info);
		manager = ThreadPoolManager.getInstance();
		Intent it = getIntent();
		// 提交订单页传的是 goodsid
		goods_id = it.hasExtra("goods_id") ? it.getStringExtra("goods_id") : it.getStringExtra("goodsid");
		// Null when the caller sets no "type" extra; it is passed through as the request's type
		// parameter.
		type = it.getStringExtra("type");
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

	private void init() {
		page_title = (TextView) findViewById(R.id.page_title);
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		goods_image_view_id = (ImageView) findViewById(R.id.goods_image_view_id);
		goods_info_name = (TextView) findViewById(R.id.goods_info_name);
		goods_info_price = (TextView) findViewById(R.id.goods_info_price);
		goods_info_oldPrice = (TextView) findViewById(R.id.goods_info_oldPrice);
		goods_info_discount = (TextView) findViewById(R.id.goods_info_discount);
		goods_info_intro = (TextView) findViewById(R.id.goods_info_intro);
		merchant_name = (TextView) findViewById(R.id.merchant_name);
		add_shopcar = (TextView) findViewById(R.id.add_shopcar);
		showcomment = (TextView) findViewById(R.id.showcomment);
		goods_share = (TextView) findViewById(R.id.goods_share);

		page_title.setText(getString(R.string.goods_info_title));
		back_img_id.setVisibility(View.VISIBLE);
		back_img_id.setOnClickListener(this);
		add_shopcar.setOnClickListener(this);
		showcomment.setOnClickListener(this);
		goods_share.setOnClickListener(this);
	}

	/**
	 * 商品详情
	 */
	private void fillData() {
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("id", goods_id);
				pram.put("type", type);
				String res = new HttpUtil().doPost(getString(R.string.ip).concat(getString(R.string.goods_info_url)), pram);
				GoodsListBean bean = null;
				if (res != null && !"".equals(res)) {
					try {
						bean = Utils.analyGoodsInfo(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.obj = bean;
				msg.what = 1000;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * 加入购物车
	 */
	private void addCart(final String uid) {
		startProgressDialog();
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("uid", uid);
				pram.put("gid", goods_id);
				// Each successful tap adds a quantity of exactly one.
				pram.put("number", "1");
				String res = new HttpUtil().doPost(getString(R.string.ip).concat(getString(R.string.changeCart_url)), pram);
				// Stays null on an empty reply or a JSON error. The handler treats that like any
				// answer other than "1".
				String result = null;
				if (res != null && !"".equals(res)) {
					try {
						result = Utils.analyCheck(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.obj = result;
				msg.what = 1001;
				handler.sendMessage(msg);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img_id:
			finish();
			break;
		case R.id.add_shopcar:
			LoginInfo user = SharePerfenceUtil.getUserInfo(getApplicationContext());
			// A missing user or an empty name counts as logged out. The user is sent to the login
			// page instead, and must tap again after returning.
			if (user == null || user.getName() == null || "".equals(user.getName())) {
				showToast(getString(R.string.login_first));
				startActivity(new Intent(getApplicationContext(), LoginActivity.class));
			} else if (isNetworkConnected(getApplicationContext())) {
				addCart(user.getId());
			} else {
				showToast(getString(R.string.net_work_not_use));
			}
			break;
		case R.id.showcomment:
			Intent in = new Intent(getApplicationContext(), GoodsCommentListActivity.class);
			in.putExtra("goods_id", goods_id);
			startActivity(in);
			break;
		case R.id.goods_share:
			// If the details have not loaded yet, the share text uses an empty name. The link is
			// still built from goods_id, e.g. ip + goods_info_url + "?id=42".
			String name = goods != null ? goods.getName() : "";
			String link = getString(R.string.ip) + getString(R.string.goods_info_url) + "?id=" + goods_id;
			final SharePopWindow sharePop = new SharePopWindow(this, null, name, link, new SharePopWindow.PopCallback() {
				@Override
				public void isDone(boolean isdone) {
					// 面板在分享开始时已关闭，详情页无需再做什么
				}
			});
			// Cancel only closes the popup; the callback above does nothing when sharing is done.
			sharePop.btn_share_cancel_id.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					sharePop.dismiss();
				}
			});
			sharePop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:// 商品详情加载完成
				goods = (GoodsListBean) msg.obj;
				if (goods != null) {
					goods_info_name.setText(goods.getName());
					goods_info_price.setText(goods.getPrice());
					goods_info_oldPrice.setText(goods.getOld_price());
					// 10 折即原价，不显示折扣
					if (goods.getDiscount() != null && !"10.0".equals(goods.getDiscount())
							&& !"10".equals(goods.getDiscount())) {
						goods_info_discount.setVisibility(View.VISIBLE);
						goods_info_discount.setText(goods.getDiscount() + "折");
					} else {
						goods_info_discount.setVisibility(View.GONE);
					}
					goods_info_intro.setText(goods.getIntro());
					merchant_name.setText(goods.getCompany());
					// Besides null and empty, the literal text "null" counts as no image, and then
					// the placeholder drawable is shown.
					if (goods.getIcon() != null && !"".equals(goods.getIcon()) && !"null".equals(goods.getIcon())) {
						FinalBitmap.create(getApplicationContext()).display(goods_image_view_id, goods.getIcon());
					} else {
						goods_image_view_id.setImageResource(R.drawable.nopicture);
					}
				} else {
					showToast(getString(R.string.goods_not_data));
				}
				stopProgressDialog();
				break;
			case 1001:// 加入购物车
				// "1".equals also copes with a null obj, so a failed request falls into the
				// failure toast.
				if ("1".equals(msg.obj)) {
					showToast(getString(R.string.add_shopcar_successd));
				} else {
					showToast(getString(R.string.add_shopcar_fial));
				}
				stopProgressDialog();
				break;
			}
		}
	};
}
