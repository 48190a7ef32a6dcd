/*
 * Global mutable state shared between screens through static fields, plus fixed storage paths
 * under external storage; no field here is synchronized, and the values last only as long as the
 * process.
 */
package com.renrorio.ynbh.constant;

import android.os.Environment;

import com.renrorio.ynbh.beans.Order;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面之间共享的状态与路径
 */
public class Constant {
	/** 图片缓存目录（以 / 结尾） */
	public static final String IMG_CACHE_PATH = Environment.getExternalStorageDirectory().getPath() + "/ynbh/imgcache/";
	/** 分享用的截图 */
	public static final String PRINTSCREEN_PATH = Environment.getExternalStorageDirectory().getPath() + "/ynbh/PrintScreen.png";
	/** 分享内容，启动时由服务器取得 */
	public static String SHOW_CONTENT = "";
	/** MainActivity 打开的标签：0 首页、1 资讯、2 商品、3 商家 */
	public static int tableindex = 0;
	/** 从首页分类进入商品页时选中的分类 */
	public static String id = "";
	/**
	 * name, like id, starts empty rather than null, so callers can compare it without a null
	 * check.
	 */
	public static String name = "";
	/**
	 * -1 means no category index has been chosen yet; chooseindex below uses the same convention.
	 */
	public static int categoryindex = -1;
	public static boolean fromhome = false;
	/** 分类弹出框最后选中的一级分类 */
	public static int chooseindex = -1;
	/** 对应的缓存表正在写入时为 true；首页见到它为 true 时跳过这次写入 */
	public static boolean dbgoodslocked = false;
	public static boolean dbadlocked = false;
	public static boolean dbinfolocked = false;
	/** 购物车结算时交给提交订单页的店铺列表 */
	public static List<Order> cacheOrderlist = new ArrayList<Order>();
}
