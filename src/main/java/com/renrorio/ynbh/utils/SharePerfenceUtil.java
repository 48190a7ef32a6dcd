/*
 * Keeps small pieces of app state in one private SharedPreferences file: the logged-in user, the
 * located and chosen city, flags telling the goods and merchant pages to reload, per-list refresh
 * times, the last time the app was found up to date, and the moment until which the platform ad
 * stays hidden. Every setter writes with commit(), which saves synchronously on the calling
 * thread. Every getter falls back to a fixed default when its key is absent. Each reload flag
 * reads true from its set call until its clear call, and false otherwise.
 */
package com.renrorio.ynbh.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrorio.ynbh.beans.City;
import com.renrorio.ynbh.beans.LoginInfo;

/**
 * 保存在 SharedPreferences 里的状态：登录用户、定位城市、选择的城市、更新标识、刷新时间、
 * 版本检查时间和平台广告关闭时间。
 */
public class SharePerfenceUtil {
	private static final String NAME = "ynbh";

	/**
	 * All methods share this one file, so every key must be distinct across them.
	 */
	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** 保存登录用户；传 null 即退出登录 */
	public static void setUserInfo(Context context, LoginInfo info) {
		// One editor collects the removals or the three puts, so the user fields are committed
		// together.
		SharedPreferences.Editor e = sp(context).edit();
		if (info == null) {
			e.remove("user_id").remove("user_name").remove("user_tel");
		} else {
			e.putString("user_id", info.getId()).putString("user_name", info.getName())
					.putString("user_tel", info.getTel());
		}
		e.commit();
	}

	/** 未登录时各项为 null */
	public static LoginInfo getUserInfo(Context context) {
		// Always returns a LoginInfo, so a caller tests for login by checking its fields for null,
		// not the object itself.
		LoginInfo info = new LoginInfo();
		info.setId(sp(context).getString("user_id", null));
		info.setName(sp(context).getString("user_name", null));
		info.setTel(sp(context).getString("user_tel", null));
		return info;
	}

	public static void setLocationInfo(Context context, City city) {
		// The city must not be null; its name, latitude and longitude are all stored as strings.
		sp(context).edit().putString("location_name", city.getName()).putString("location_lat", city.getLat())
				.putString("location_lon", city.getLon()).commit();
	}

	/** 尚未定位时城市名为 null，经纬度为 "" */
	public static City getLocationInfo(Context context) {
		City city = new City();
		city.setName(sp(context).getString("location_name", null));
		city.setLat(sp(context).getString("location_lat", ""));
		city.setLon(sp(context).getString("location_lon", ""));
		return city;
	}

	public static void setChooseTargetCity(Context context, String city) {
		sp(context).edit().putString("choose_city", city).commit();
	}

	/** 未选择城市时为 null */
	public static String getChooseTargetCity(Context context) {
		return sp(context).getString("choose_city", null);
	}

	public static void clearChooseTargetCity(Context context) {
		sp(context).edit().remove("choose_city").commit();
	}

	/** 城市改变后商品页需要重新加载 */
	public static void setUpdateGoodsData(Context context) {
		sp(context).edit().putBoolean("update_goods", true).commit();
	}

	public static boolean getUpdateGoodsData(Context context) {
		return sp(context).getBoolean("update_goods", false);
	}

	public static void clearUpdateGoodsData(Context context) {
		sp(context).edit().remove("update_goods").commit();
	}

	/** 城市改变后商家页需要重新加载 */
	public static void setUpdateMerchantData(Context context) {
		sp(context).edit().putBoolean("update_merchant", true).commit();
	}

	public static boolean getUpdateMerchantData(Context context) {
		return sp(context).getBoolean("update_merchant", false);
	}

	public static void clearUpdateMerchantData(Context context) {
		sp(context).edit().remove("update_merchant").commit();
	}

	/** 列表的上次刷新时间（毫秒），type：1 商家、2 商品、3 资讯 */
	public static void setUpdateTime(Context context, long time, String type) {
		// The type becomes part of the key, e.g. type "2" is stored under update_time_2; a type
		// that was never set reads back as 0.
		sp(context).edit().putLong("update_time_" + type, time).commit();
	}

	public static long getUpdateTime(Context context, String type) {
		return sp(context).getLong("update_time_" + type, 0);
	}

	/**
	 * 版本检查之后调用：已是最新版本时记下检查时间（一周内不再检查）；否则清除，下次启动再检查。
	 */
	public static void saveState(Context context, boolean newest) {
		if (newest) {
			sp(context).edit().putLong("version_time", System.currentTimeMillis()).commit();
		} else {
			sp(context).edit().remove("version_time").commit();
		}
	}

	/** 上次确认为最新版本的时间（毫秒），从未检查过为 0 */
	public static long getVersionTime(Context context) {
		return sp(context).getLong("version_time", 0);
	}

	/**
	 * 关闭平台广告：hour 小时之内不再显示。
	 */
	public static void saveAdTime(Context context, String hour) {
		// The hour text is parsed as a decimal, so "1.5" hides the ad until 1.5 × 3,600,000 =
		// 5,400,000 ms from now; non-numeric text throws NumberFormatException and nothing is
		// stored.
		long until = System.currentTimeMillis() + (long) (Double.parseDouble(hour) * 60 * 60 * 1000);
		sp(context).edit().putLong("ad_show_time", until).commit();
	}

	/** 关闭广告时定下的小时数已过去（或从未关闭过）时为 true */
	public static boolean getShouldAdShow(Context context) {
		// With no stored time the default 0 is always in the past, so the ad shows.
		return System.currentTimeMillis() >= sp(context).getLong("ad_show_time", 0);
	}
}
