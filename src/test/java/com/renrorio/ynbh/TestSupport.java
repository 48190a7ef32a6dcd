package com.renrorio.ynbh;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.RuntimeEnvironment;

import com.renrorio.ynbh.beans.LoginInfo;
import com.renrorio.ynbh.utils.HttpUtil;
import com.renrorio.ynbh.utils.SharePerfenceUtil;

import android.widget.ListView;
import android.widget.PopupWindow;

import com.renrorio.ynbh.beans.City;
import com.renrorio.ynbh.constant.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.BackendServer;

/** Shared by the tests: the backend stand-in, waiting on the main looper, a logged-in user. */
public final class TestSupport {
	private TestSupport() {
	}

	/** Starts the backend stand-in once and reloads its store. */
	public static void startServer() {
		BackendServer.ensureStarted();
		// Reloaded on every call, so one test's changes to the store do not carry into the next.
		BackendServer.reset();
	}

	/** Idles the main looper until the condition holds or about 5 s pass; returns the last check. */
	public static boolean waitFor(Callable<Boolean> condition) {
		// The looper is idled before each check, and the condition is always checked at least
		// once. An exception thrown by the condition is rethrown wrapped in a RuntimeException.
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (Boolean.TRUE.equals(condition.call())) {
					return true;
				}
				// The deadline is tested only after a failed check, so a condition that turns true
				// late still gets one last check.
				if (System.currentTimeMillis() > end) {
					return false;
				}
				Thread.sleep(20);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Saves a user of the stand-in's store as the logged-in one. */
	public static void login(String id, String name, String tel) {
		LoginInfo info = new LoginInfo();
		info.setId(id);
		info.setName(name);
		info.setTel(tel);
		SharePerfenceUtil.setUserInfo(context(), info);
	}

	/** Store user 1 (has addresses, orders, collections). */
	public static void loginZhangsan() {
		login("1", "zhangsan", "13888888888");
	}

	/** Posts to the stand-in as the app does and returns its answer. */
	public static String post(String endpoint, String... keyValues) {
		Map<String, String> pram = new HashMap<String, String>();
		// Always sent; a pair in keyValues with the same key replaces it, because later puts win.
		pram.put("platform_id", "1");
		pram.put("business_id", "1");
		// "i + 1 < length" drops a trailing key that has no value; for example, 3 strings give 1
		// pair.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			pram.put(keyValues[i], keyValues[i + 1]);
		}
		return new HttpUtil().doPost(context().getString(R.string.ip) + endpoint, pram);
	}

	/** Takes the host's network away, or gives back a connected one. */
	public static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// null leaves the host with no active network; online means a connected Wi-Fi network.
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Browse state: the located city Kunming (no chosen one), no version check, Constant at its defaults. */
	public static void locateKunming() {
		City city = new City();
		city.setName("昆明市");
		city.setLon("102.712251");
		city.setLat("25.040609");
		SharePerfenceUtil.setLocationInfo(context(), city);
		SharePerfenceUtil.saveState(context(), true);
		// These fields are static, so they are set back to these values for each test that calls
		// this method.
		Constant.tableindex = 0;
		Constant.id = "";
		Constant.name = "";
		Constant.categoryindex = -1;
		Constant.fromhome = false;
	}

	/** The ids of the beans a list shows, header and footer rows left out. */
	public static List<String> listedIds(ListView list) throws Exception {
		List<String> ids = new ArrayList<String>();
		// Adapter items that are null (the header and footer rows) are skipped. Every other item
		// must have a public getId() that returns a String.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item != null) {
				ids.add((String) item.getClass().getMethod("getId").invoke(item));
			}
		}
		return ids;
	}

	/** The ids in the server's list answer under key. */
	public static List<String> answerIds(String answer, String key) throws Exception {
		List<String> ids = new ArrayList<String>();
		JSONArray a = new JSONObject(answer).getJSONArray(key);
		for (int i = 0; i < a.length(); i++) {
			ids.add(a.getJSONObject(i).getString("id"));
		}
		return ids;
	}

	/** Taps a list's last row, the XListView footer ("load more"). */
	public static void clickFooter(ListView list) {
		// Clicks a fresh view built for the last adapter row, not a view on screen, so that row
		// must be the footer.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
	}

	public static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}
