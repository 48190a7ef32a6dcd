/*
 * Formats times for display with a new SimpleDateFormat on each call, using the device's default
 * time zone.
 */
package com.renrorio.ynbh.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间格式化
 */
public class StringUtil {

	/**
	 * 毫秒时间显示为时分秒，如 "2024-05-01 08:30:00"（列表的上次刷新时间）。
	 */
	public static String pareHMSData(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	/**
	 * 服务器的秒级时间戳（如 "1714550400"）显示为 "yyyy-MM-dd HH:mm"。
	 */
	public static String pareData(String time) {
		// Server times are in seconds, so they are multiplied by 1000 to get the milliseconds Date
		// expects; non-numeric text throws NumberFormatException.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(time) * 1000));
	}
}
