/*
 * Stand-in for the JPush SDK's interface (cn.jpush.android.api.JPushInterface). The app calls it only
 * for push statistics of each screen's time in the foreground, which nothing here collects.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
