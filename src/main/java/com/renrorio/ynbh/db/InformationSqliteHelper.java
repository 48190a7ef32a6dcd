/*
 * News cache in information.db, with a category table in the shared layout and a news table mapped
 * field by field. Both add methods set the lock flag before writing and clear it in finally. Both
 * get methods return rows in the order they were written, or an empty list before the first
 * non-empty write.
 */
package com.renrorio.ynbh.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renrorio.ynbh.beans.ClassBeans;
import com.renrorio.ynbh.beans.InformationBean;
import com.renrorio.ynbh.constant.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯离线缓存：资讯分类和资讯列表。写入期间 Constant.dbinfolocked 为 true。
 */
public class InformationSqliteHelper extends CacheSqliteHelper {

	public InformationSqliteHelper(Context context) {
		super(context, "information.db");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE info_class " + CLASS_COLUMNS);
		// These column names must match the keys used in addInformationList and
		// getInformationList; all six are TEXT, create_time included.
		db.execSQL("CREATE TABLE info_list (id TEXT, title TEXT, content TEXT, path TEXT, isnew TEXT, create_time TEXT)");
	}

	public void addInformationClass(List<ClassBeans> list) {
		Constant.dbinfolocked = true;
		try {
			replace("info_class", classRows(list));
		} finally {
			Constant.dbinfolocked = false;
		}
	}

	public List<ClassBeans> getInformationClass() {
		return readClasses("info_class");
	}

	public void addInformationList(List<InformationBean> list) {
		Constant.dbinfolocked = true;
		try {
			// Built inside the try, so the flag still resets if building the rows fails.
			List<ContentValues> rows = new ArrayList<ContentValues>();
			for (InformationBean b : list) {
				ContentValues v = new ContentValues();
				v.put("id", b.getId());
				v.put("title", b.getTitle());
				v.put("content", b.getContent());
				v.put("path", b.getPath());
				v.put("isnew", b.getIsnew());
				v.put("create_time", b.getCreate_time());
				rows.add(v);
			}
			replace("info_list", rows);
		} finally {
			Constant.dbinfolocked = false;
		}
	}

	public List<InformationBean> getInformationList() {
		// Returns an empty list, not null, when the table is still empty.
		List<InformationBean> list = new ArrayList<InformationBean>();
		Cursor c = query("info_list");
		try {
			while (c.moveToNext()) {
				InformationBean b = new InformationBean();
				b.setId(text(c, "id"));
				b.setTitle(text(c, "title"));
				b.setContent(text(c, "content"));
				b.setPath(text(c, "path"));
				b.setIsnew(text(c, "isnew"));
				b.setCreate_time(text(c, "create_time"));
				list.add(b);
			}
		} finally {
			c.close();
		}
		return list;
	}
}
