/*
 * Shared base for the offline caches. A subclass creates its tables in onCreate. Each add method
 * turns beans into ContentValues rows and calls replace, which swaps the whole table inside one
 * transaction. Each get method reads the rows back in insertion order through query and rebuilds
 * the beans. Category trees and region counts do not fit flat columns, so classRows and
 * readClasses keep them as JSON text in single columns. The schema version stays at 1 and
 * onUpgrade does nothing, so a changed column layout takes effect only when a database file is
 * created new.
 */
package com.renrorio.ynbh.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renrorio.ynbh.beans.CityArea;
import com.renrorio.ynbh.beans.ClassBeans;
import com.renrorio.ynbh.beans.GoodsListBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线缓存的共用部分：每张表保存最近一次写入的整份列表，写入时替换旧的一份；
 * 空列表（如翻到最后一页之后的空页）不写，表中保留上一份。
 */
abstract class CacheSqliteHelper extends SQLiteOpenHelper {
	/**
	 * Shared by every category and region table; subclass and citylist hold JSON text, or NULL
	 * when the bean had no list.
	 */
	static final String CLASS_COLUMNS = "(id TEXT, name TEXT, count TEXT, icon TEXT, subclass TEXT, citylist TEXT)";
	static final String GOODS_COLUMNS = "(id TEXT, name TEXT, price TEXT, old_price TEXT, discount TEXT, intro TEXT,"
			+ " icon TEXT, type TEXT, juli REAL, e_uid TEXT, company TEXT)";

	CacheSqliteHelper(Context context, String name) {
		// A null factory gives the default cursor; with the version fixed at 1, onCreate runs once
		// per database file.
		super(context, name, null, 1);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 在一个事务里删掉表中旧的内容并写入 rows；rows 为空时什么也不做。
	 */
	synchronized void replace(String table, List<ContentValues> rows) {
		if (rows.isEmpty()) {
			return;
		}
		// The synchronized lock on this helper keeps two writes through the same instance from
		// interleaving; separate helper instances on the same file do not share it.
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// The delete and the inserts share one transaction, so an exception before
			// setTransactionSuccessful rolls everything back and the old rows stay.
			db.delete(table, null, null);
			for (ContentValues row : rows) {
				db.insert(table, null, row);
			}
			db.setTransactionSuccessful();
		} finally {
			// Runs in every case, and commits only when setTransactionSuccessful was reached.
			db.endTransaction();
		}
	}

	/** 按写入顺序读出整张表 */
	Cursor query(String table) {
		// Ordering by rowid returns rows in the order replace inserted them, because the table is
		// emptied before each write.
		return getReadableDatabase().query(table, null, null, null, null, null, "rowid");
	}

	static String text(Cursor c, String column) {
		// getColumnIndexOrThrow throws IllegalArgumentException for an unknown column; getString
		// gives null for a NULL cell, and readClasses relies on that.
		return c.getString(c.getColumnIndexOrThrow(column));
	}

	/**
	 * The keys must match GOODS_COLUMNS; a null getter value is put as null and stored as NULL.
	 */
	static List<ContentValues> goodsRows(List<GoodsListBean> list) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (GoodsListBean g : list) {
			ContentValues v = new ContentValues();
			v.put("id", g.getId());
			v.put("name", g.getName());
			v.put("price", g.getPrice());
			v.put("old_price", g.getOld_price());
			v.put("discount", g.getDiscount());
			v.put("intro", g.getIntro());
			v.put("icon", g.getIcon());
			v.put("type", g.getType());
			v.put("juli", g.getJuli());
			v.put("e_uid", g.getE_uid());
			v.put("company", g.getCompany());
			rows.add(v);
		}
		return rows;
	}

	/**
	 * Inverse of goodsRows; an empty or never-written table gives an empty list, never null.
	 */
	List<GoodsListBean> readGoods(String table) {
		List<GoodsListBean> list = new ArrayList<GoodsListBean>();
		Cursor c = query(table);
		try {
			while (c.moveToNext()) {
				GoodsListBean g = new GoodsListBean();
				g.setId(text(c, "id"));
				g.setName(text(c, "name"));
				g.setPrice(text(c, "price"));
				g.setOld_price(text(c, "old_price"));
				g.setDiscount(text(c, "discount"));
				g.setIntro(text(c, "intro"));
				g.setIcon(text(c, "icon"));
				g.setType(text(c, "type"));
				g.setJuli(c.getDouble(c.getColumnIndexOrThrow("juli")));
				g.setE_uid(text(c, "e_uid"));
				g.setCompany(text(c, "company"));
				list.add(g);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** 分类的下级分类和各区域数量以 JSON 文本存在同一行 */
	static List<ContentValues> classRows(List<ClassBeans> list) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		try {
			for (ClassBeans b : list) {
				ContentValues v = new ContentValues();
				v.put("id", b.getId());
				v.put("name", b.getName());
				v.put("count", b.getCount());
				v.put("icon", b.getIcon());
				// A null subclass leaves the column out, so it is stored as NULL and readClasses
				// restores null instead of an empty list.
				if (b.getSubclass() != null) {
					v.put("subclass", toJson(b.getSubclass()).toString());
				}
				if (b.getCitylist() != null) {
					JSONArray areas = new JSONArray();
					for (CityArea a : b.getCitylist()) {
						// putOpt drops a null cityid or count, and optString with a null fallback
						// turns the missing key back into null; for example cityid "5" with count
						// null is stored as {"cityid":"5"} and read back the same way.
						areas.put(new JSONObject().putOpt("cityid", a.getCityid()).putOpt("count", a.getCount()));
					}
					v.put("citylist", areas.toString());
				}
				rows.add(v);
			}
		} catch (JSONException e) {
			// JSONException is checked, so it is wrapped as an unchecked exception and callers
			// need no try block.
			throw new IllegalStateException(e);
		}
		return rows;
	}

	List<ClassBeans> readClasses(String table) {
		List<ClassBeans> list = new ArrayList<ClassBeans>();
		Cursor c = query(table);
		try {
			while (c.moveToNext()) {
				ClassBeans b = new ClassBeans();
				b.setId(text(c, "id"));
				b.setName(text(c, "name"));
				b.setCount(text(c, "count"));
				b.setIcon(text(c, "icon"));
				// A NULL column means the bean had no subclass list, while stored "[]" comes back
				// as an empty list, so the two cases stay apart.
				if (text(c, "subclass") != null) {
					b.setSubclass(fromJson(new JSONArray(text(c, "subclass"))));
				}
				if (text(c, "citylist") != null) {
					JSONArray areas = new JSONArray(text(c, "citylist"));
					ArrayList<CityArea> citylist = new ArrayList<CityArea>();
					for (int i = 0; i < areas.length(); i++) {
						CityArea a = new CityArea();
						// optString turns non-string JSON values into text and returns null when
						// the key is absent.
						a.setCityid(areas.getJSONObject(i).optString("cityid", null));
						a.setCount(areas.getJSONObject(i).optString("count", null));
						citylist.add(a);
					}
					b.setCitylist(citylist);
				}
				list.add(b);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		} finally {
			// Closed even when JSON parsing throws.
			c.close();
		}
		return list;
	}

	/**
	 * Recurses through subclass to any depth, but writes only id, name, count and icon for each
	 * entry, so citylist of a nested entry is not stored and reads back as null.
	 */
	private static JSONArray toJson(List<ClassBeans> list) throws JSONException {
		JSONArray array = new JSONArray();
		for (ClassBeans b : list) {
			JSONObject o = new JSONObject().putOpt("id", b.getId()).putOpt("name", b.getName())
					.putOpt("count", b.getCount()).putOpt("icon", b.getIcon());
			if (b.getSubclass() != null) {
				// put rather than putOpt, since the nested array built here is never null.
				o.put("subclass", toJson(b.getSubclass()));
			}
			array.put(o);
		}
		return array;
	}

	private static List<ClassBeans> fromJson(JSONArray array) throws JSONException {
		List<ClassBeans> list = new ArrayList<ClassBeans>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			ClassBeans b = new ClassBeans();
			// The null fallback mirrors putOpt in toJson, which left null fields out.
			b.setId(o.optString("id", null));
			b.setName(o.optString("name", null));
			b.setCount(o.optString("count", null));
			b.setIcon(o.optString("icon", null));
			// has() checks whether the key is present, so a missing subclass stays null while an
			// empty array becomes an empty list.
			if (o.has("subclass")) {
				b.setSubclass(fromJson(o.getJSONArray("subclass")));
			}
			list.add(b);
		}
		return list;
	}
}
