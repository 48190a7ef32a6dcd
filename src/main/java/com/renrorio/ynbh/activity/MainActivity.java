/*
 * Builds the bottom tabs in one loop, each with an inflated indicator and an Intent for its
 * activity. The tab's index, as text, is used as its tag. onTabChanged compares that tag to swap
 * every icon between its normal and selected drawable.
 */
package com.renrorio.ynbh.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.renrorio.ynbh.R;
import com.renrorio.ynbh.constant.Constant;

/**
 * 底部标签页：首页、资讯、商品、商家，打开时停在 Constant.tableindex 所指的标签
 */
public class MainActivity extends TabActivity implements TabHost.OnTabChangeListener {
	// 标签顺序与 Constant.tableindex 一致：0 首页，1 资讯，2 商品，3 商家
	private static final Class<?>[] TABS = { HomeActivity.class, InformationActivity.class,
			BuyGoodsActivity.class, MerchantActivity.class };
	private static final int[] NAMES = { R.string.shouye, R.string.tab_information,
			R.string.tab_gongqiu, R.string.tab_merchant };
	private static final int[] ICONS = { R.drawable.home1_tabbar, R.drawable.zixun1_tabbar,
			R.drawable.goods1_tabbar, R.drawable.merchant1_tabbar };
	private static final int[] ICONS_SELECTED = { R.drawable.home2_tabbar, R.drawable.zixun2_tabbar,
			R.drawable.goods2_tabbar, R.drawable.merchant2_tabbar };
	/**
	 * Index i of every array belongs to the same tab. NAMES, ICONS and ICONS_SELECTED need at
	 * least TABS.length entries.
	 */
	private ImageView[] tabImgs = new ImageView[TABS.length];
	private TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		tabHost = getTabHost();
		for (int i = 0; i < TABS.length; i++) {
			View tab = LayoutInflater.from(this).inflate(R.layout.tab_bottom, null);
			tabImgs[i] = (ImageView) tab.findViewById(R.id.tab_img);
			((TextView) tab.findViewById(R.id.tab_name)).setText(NAMES[i]);
			tabHost.addTab(tabHost.newTabSpec(String.valueOf(i)).setIndicator(tab)
					.setContent(new Intent(this, TABS[i])));
		}
		tabHost.setOnTabChangedListener(this);
		tabHost.setCurrentTab(Constant.tableindex);
		// Called directly so the icons are set even when setCurrentTab fires no change. That
		// happens when the start tab is already current, as with tableindex 0.
		onTabChanged(String.valueOf(Constant.tableindex));
	}

	@Override
	public void onTabChanged(String tabId) {
		for (int i = 0; i < tabImgs.length; i++) {
			// With tabId "2", icon 2 gets its selected drawable and icons 0, 1 and 3 get the
			// normal one.
			tabImgs[i].setImageResource(String.valueOf(i).equals(tabId) ? ICONS_SELECTED[i] : ICONS[i]);
		}
	}
}
