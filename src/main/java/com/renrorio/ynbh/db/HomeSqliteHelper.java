/*
 * Home-page cache in home.db. Goods rows reuse the shared goods layout and helpers, while the ad
 * table has three columns of its own that addAd and getAd map by hand. Every write goes through
 * replace, so an empty list keeps the previous goods or ads.
 */
package com.renrorio.ynbh.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renrorio.ynbh.beans.AdvertisementBean;
import com.renrorio.ynbh.beans.GoodsListBean;
import com.renrorio.ynbh.constant.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页离线缓存：首页商品列表和轮播广告。
 */
public class HomeSqliteHelper extends CacheSqliteHelper {

	public HomeSqliteHelper(Context context) {
		super(context, "home.db");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE goods " + GOODS_COLUMNS);
		// Column names must match the keys written in addAd and read in getAd.
		db.execSQL("CREATE TABLE ad (id TEXT, type TEXT, path TEXT)");
	}

	/** 写入期间 Constant.dbinfolocked 为 true */
	public void addGoods(List<GoodsListBean> list) {
		Constant.dbinfolocked = true;
		try {
			replace("goods", goodsRows(list));
		} finally {
			// Cleared in finally, even when replace throws.
			Constant.dbinfolocked = false;
		}
	}

	public List<GoodsListBean> getGoods() {
		return readGoods("goods");
	}

	/** 写入期间 Constant.dbadlocked 为 true */
	public void addAd(List<AdvertisementBean> list) {
		Constant.dbadlocked = true;
		try {
			// Rows are built inside the try, so the flag is still cleared if a getter throws.
			List<ContentValues> rows = new ArrayList<ContentValues>();
			for (AdvertisementBean ad : list) {
				ContentValues v = new ContentValues();
				v.put("id", ad.getId());
				v.put("type", ad.getType());
				v.put("path", ad.getPath());
				rows.add(v);
			}
			replace("ad", rows);
		} finally {
			Constant.dbadlocked = false;
		}
	}

	public List<AdvertisementBean> getAd() {
		// Returns an empty list, not null, when nothing has been cached yet.
		List<AdvertisementBean> list = new ArrayList<AdvertisementBean>();
		Cursor c = query("ad");
		try {
			while (c.moveToNext()) {
				AdvertisementBean ad = new AdvertisementBean();
				ad.setId(text(c, "id"));
				ad.setType(text(c, "type"));
				ad.setPath(text(c, "path"));
				list.add(ad);
			}
		} finally {
			c.close();
		}
		return list;
	}
}
