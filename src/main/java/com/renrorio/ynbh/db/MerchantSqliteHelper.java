/*
 * Merchant cache in merchant.db. Merchant rows map field by field onto a seven-column table, and
 * merchant categories use the shared category layout. Neither write here touches a lock flag in
 * Constant. An empty list leaves the previous data in place because replace skips it.
 */
package com.renrorio.ynbh.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renrorio.ynbh.beans.ClassBeans;
import com.renrorio.ynbh.beans.MerchantListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家离线缓存：商家列表和商家分类。
 */
public class MerchantSqliteHelper extends CacheSqliteHelper {

	public MerchantSqliteHelper(Context context) {
		super(context, "merchant.db");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// juli is REAL so the double distance round-trips; the other columns are TEXT.
		db.execSQL("CREATE TABLE merchant_list (id TEXT, company TEXT, intro TEXT, icon TEXT, address TEXT, tel TEXT, juli REAL)");
		db.execSQL("CREATE TABLE merchant_class " + CLASS_COLUMNS);
	}

	public void addMerchantList(List<MerchantListBean> list) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (MerchantListBean b : list) {
			ContentValues v = new ContentValues();
			v.put("id", b.getId());
			v.put("company", b.getCompany());
			v.put("intro", b.getIntro());
			v.put("icon", b.getIcon());
			v.put("address", b.getAddress());
			v.put("tel", b.getTel());
			// Stored as REAL; getMerchantList reads it back with getDouble.
			v.put("juli", b.getJuli());
			rows.add(v);
		}
		replace("merchant_list", rows);
	}

	public List<MerchantListBean> getMerchantList() {
		List<MerchantListBean> list = new ArrayList<MerchantListBean>();
		Cursor c = query("merchant_list");
		try {
			while (c.moveToNext()) {
				MerchantListBean b = new MerchantListBean();
				b.setId(text(c, "id"));
				b.setCompany(text(c, "company"));
				b.setIntro(text(c, "intro"));
				b.setIcon(text(c, "icon"));
				b.setAddress(text(c, "address"));
				b.setTel(text(c, "tel"));
				b.setJuli(c.getDouble(c.getColumnIndexOrThrow("juli")));
				list.add(b);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * classRows turns subclass trees and region counts into JSON text before the rows replace the
	 * table.
	 */
	public void addMerchantsClass(List<ClassBeans> list) {
		replace("merchant_class", classRows(list));
	}
}
