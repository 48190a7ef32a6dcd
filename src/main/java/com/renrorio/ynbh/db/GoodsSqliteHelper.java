/*
 * Goods-page cache in goods.db with three tables, two in the category layout and one in the goods
 * layout; each add method wraps a single replace call between setting and clearing the lock flag,
 * and each get method returns rows in the order they were written.
 */
package com.renrorio.ynbh.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.renrorio.ynbh.beans.ClassBeans;
import com.renrorio.ynbh.beans.GoodsListBean;
import com.renrorio.ynbh.constant.Constant;

import java.util.List;

/**
 * 商品离线缓存：商品分类、区域和商品列表。写入期间 Constant.dbgoodslocked 为 true。
 */
public class GoodsSqliteHelper extends CacheSqliteHelper {

	public GoodsSqliteHelper(Context context) {
		super(context, "goods.db");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE goods_class " + CLASS_COLUMNS);
		// Regions use the category column layout, so ClassBeans carries them as well.
		db.execSQL("CREATE TABLE area " + CLASS_COLUMNS);
		db.execSQL("CREATE TABLE goods_list " + GOODS_COLUMNS);
	}

	public void addGoodsClass(List<ClassBeans> list) {
		Constant.dbgoodslocked = true;
		try {
			replace("goods_class", classRows(list));
		} finally {
			// Cleared in finally, so an exception from replace cannot leave the flag stuck at
			// true.
			Constant.dbgoodslocked = false;
		}
	}

	public List<ClassBeans> getGoodsClass() {
		return readClasses("goods_class");
	}

	public void addArea(List<ClassBeans> list) {
		Constant.dbgoodslocked = true;
		try {
			replace("area", classRows(list));
		} finally {
			Constant.dbgoodslocked = false;
		}
	}

	public List<ClassBeans> getArea() {
		return readClasses("area");
	}

	public void addGoodsList(List<GoodsListBean> list) {
		Constant.dbgoodslocked = true;
		try {
			replace("goods_list", goodsRows(list));
		} finally {
			Constant.dbgoodslocked = false;
		}
	}

	public List<GoodsListBean> getGoodsList() {
		return readGoods("goods_list");
	}
}
