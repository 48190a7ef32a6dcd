/*
 * Lets the user pick a city and hands it back to the calling screen through setResult(1, …), with
 * the city name under the city_name key. onCreate reads the current city from the intent, wires
 * the views, then fetches the city list on a pool thread, which posts message 1000 to the
 * main-thread handler. The handler copies the names and calls initpingy. initpingy builds a
 * pinyin-initials key per city, maps keys back to names, sorts them for the list and the letter
 * index bar, and adds a floating letter overlay that scrolling shows and a delayed runnable hides.
 * Tapping the located city, a row, or an exact search hit all finish with the same result.
 */
package com.renrorio.ynbh.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.renrorio.ynbh.R;
import com.renrorio.ynbh.adapter.ListAdapter;
import com.renrorio.ynbh.beans.City;
import com.renrorio.ynbh.utils.HttpUtil;
import com.renrorio.ynbh.utils.SharePerfenceUtil;
import com.renrorio.ynbh.utils.ThreadPoolManager;
import com.renrorio.ynbh.utils.Utils;
import com.renrorio.ynbh.view.CusGroupListView;
import com.renrorio.ynbh.view.RightCharacterListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONException;

public class CityActivity extends StsActivity implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String TAG="CityActivity";
	private CusGroupListView listView;

	private String mainName;
	/**
	 * Holds the server's city names at first; initpingy then overwrites it with the sorted
	 * initials keys, so list positions index into keys, not names.
	 */
	private String[] stringArr;
	/**
	 * Distinct uppercase first letters of the keys, sorted, which feed the right-hand letter bar.
	 */
	private String[] stringArr3 = new String[0];

	private ProgressDialog dialog;
	private ImageView backButton;
	private ListView listMain;
	private EditText search;
	private TextView titleTextview;
	private TextView tvShow;
	private TextView cityNames;
	private LinearLayout linearLayout;
	private WindowManager windowManager;
	private ArrayAdapter aadapter;
	private String searchName;
	private TextView txtOverlay;
	/**
	 * Last scroll state, read later by DisapearThread so the overlay is hidden only if scrolling
	 * is still idle.
	 */
	private int scrollState;
	private List<City> citys;
	private TextView LocationCity;
	private String name = "正在定位";
	private RightCharacterListView letterListView;
	private DisapearThread disapearThread;
	private ListAdapter listAdapter;
	private Handler mhandler;
	private HashMap<String, Integer> selector = new HashMap<String, Integer>();
	
	ListView listView_search;
	ThreadPoolManager manager;
	RelativeLayout showCityList;
	 private int height;
	 /**
	  * Initials keys in server order, kept to detect duplicate keys.
	  */
	 private ArrayList arrayList = new ArrayList();
     /**
      * Distinct lowercase first letters, in order of first appearance.
      */
     private ArrayList arrayList2 = new ArrayList();
     private ArrayList arrayList3 = new ArrayList();
     /**
      * Maps each initials key to its full city name; search checks the values, and row clicks look
      * up by key.
      */
     private Map<String, String> map = new HashMap<String, String>();
     private String[] data;
     private String[] nData;
     private String[] sstr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager=ThreadPoolManager.getInstance();
		setContentView(R.layout.city_list);
		// The dialog is stopped by the handler after any message, or right away below when
		// offline.
		startProgressDialog();
		getData();
		// Views must be bound before the request, since the handler's initpingy uses them.
		init();
		if(isNetworkConnected(getApplicationContext())){
			getCityList();
		}else{
			showToast(getString(R.string.net_work_not_use));
			stopProgressDialog();
		}
	}

	private void getData() {
		// The caller must pass extras; without them the bundle is null and the next line throws.
		Bundle bundle = getIntent().getExtras();
		mainName = bundle.getString(getString(R.string.city_name));
	}

	private void init() {
		backButton = (ImageView) findViewById(R.id.back_img_id);
		titleTextview = (TextView) findViewById(R.id.page_title);
		LocationCity = (TextView) findViewById(R.id.city_location);
		search = (EditText) findViewById(R.id.edittext_main_search_id);
		tvShow = (TextView) findViewById(R.id.tv);
		tvShow.setVisibility(View.INVISIBLE);
		linearLayout = (LinearLayout) findViewById(R.id.layout_title_show);
		titleTextview.setText("当前城市-" + mainName);
		// The located city comes from shared preferences, not from the server list.
		LocationCity.setText(SharePerfenceUtil.getLocationInfo(getApplicationContext()).getName());
		LocationCity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra(getString(R.string.city_name), SharePerfenceUtil.getLocationInfo(getApplicationContext()).getName());
				intent.setClass(CityActivity.this, HomeActivity.class);
				// Every exit path uses result code 1 with the city name under the same key.
				setResult(1, intent);
				finish();
			}
		});

		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(backButtonOnClickListener);
		listMain = (ListView) findViewById(R.id.listView_city);
		showCityList=(RelativeLayout)findViewById(R.id.showCityList);
		listView_search = (ListView) findViewById(R.id.listView_search);
		listView_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				intent.putExtra(getString(R.string.city_name), searchName);
				intent.setClass(CityActivity.this, HomeActivity.class);
				setResult(1, intent);
				finish();

			}
		});
		mhandler = new Handler();
		revampSoftKeyboardButton();
	}
	
	/**
	 * Posts business_id and platform_id to the city-list URL on a pool thread; nothing is sent
	 * once onDestroy has cleared manager.
	 */
	private void getCityList(){
		if(manager!=null){
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					HttpUtil httpUtil=new HttpUtil();
					Map<String, String> pram=new HashMap<String, String>();
					pram.put("business_id", getString(R.string.business_id));
					pram.put("platform_id", getString(R.string.platform_id));
					String url=getString(R.string.ip)+getString(R.string.getCityList_url);
					String res=httpUtil.doPost(url, pram);
					if(res!=null){
						if(!"".equals(res)){
							try {
									citys=Utils.analygetCityList(res);
								} catch (JSONException e) {
									e.printStackTrace();
								}
						}
					}
					// The message is sent even when the response is null, empty or fails to parse,
					// so the handler still runs and stops the dialog; citys then stays null on a
					// first load and the handler shows the no-data toast.
					Message msg=Message.obtain();
					msg.obj=citys;
					msg.what=1000;
					handler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * Case 1000 turns the parsed cities into a name array and builds the list, and case 11 stores
	 * a text in name; the dialog is stopped after every message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1000:
				if (citys != null && !"".equals(citys) && citys.size() != 0) {
					stringArr = new String[citys.size()];
					for (int i = 0; i < citys.size(); i++) {
						stringArr[i] = citys.get(i).getName();
					}
					initpingy();
				} else {
					Toast.makeText(CityActivity.this, getString(R.string.not_hint_data), Toast.LENGTH_LONG).show();
				}
				break;
			case 11:
				if (msg.obj != null) {
					name = (String) msg.obj;
				}
				break;
			}
			stopProgressDialog();
		};
	};

	private View.OnClickListener backButtonOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private void revampSoftKeyboardButton() {
		search.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Enter triggers a search, so one press runs it once.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					colseKey();
					searchName = search.getText().toString();
					// The match is exact against full city names, the map's values, not against
					// the initials keys.
					if (map.containsValue(searchName)) {
						linearLayout.setVisibility(View.GONE);
						String[] tipContent = { searchName };
						ArrayAdapter<String> aadapter = new ArrayAdapter<String>(
								CityActivity.this, R.layout.searchcity_item,
								tipContent);
						showCityList.setVisibility(View.GONE);
						listView_search.setVisibility(View.VISIBLE);
						listView_search.setAdapter(aadapter);
					} else {
						showCityList.setVisibility(View.VISIBLE);
						listView_search.setVisibility(View.GONE);
						showToast("您搜索的城市不在");
					}

				}
				// Returning false lets the EditText go on handling the key as usual.
				return false;
			}
		});

	}

	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		stopProgressDialog();
		super.onPause();
	}

	@Override
	protected void onResume() {
		linearLayout.setVisibility(View.VISIBLE);
		JPushInterface.onResume(this);
		super.onResume();
	}

	private void colseKey() {
		InputMethodManager imm = (InputMethodManager) CityActivity.this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
	}

	/**
	 * Returns lowercase initials, one per character: each character above code 128 gives the first
	 * letter of its first pinyin reading, so "北京市" becomes "bjs", while other characters are
	 * copied as they are. Empty or null input gives null, and a format error also gives null.
	 */
	public String converterToPinYin(String chinese) {
		if("".equals(chinese)||chinese==null){
			return null;
		}
		// Fixed initials for cities whose first character has several readings
		if(chinese.equals("厦门市")){
			return "xms";
		}
		if(chinese.equals("长春市")){
			return "ccs";
		}
		if(chinese.equals("重庆市")){
			return "cqs";
		}
		if(chinese.equals("长沙市")){
			return "css";
		}
		if(chinese.equals("长治市")){
			return "czs";
		}
		String pinyinString = "";
		char[] charArray = chinese.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		try {
			for (int i = 0; i < charArray.length; i++) {
				if (charArray[i] > 128) {
					pinyinString += PinyinHelper.toHanyuPinyinStringArray(
							charArray[i], defaultFormat)[0].charAt(0);
				} else {
					pinyinString += charArray[i];
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
			pinyinString = null;
		}
		return pinyinString;

	}

	public void initpingy() {
		for (int i = 0; i < stringArr.length; i++) {
			String str = converterToPinYin(stringArr[i]);
			// A duplicate key gets its index appended, so a second "zzs" at index 7 becomes "zzs7"
			// and keeps its own map entry.
			if (arrayList.contains(str)) {
				str = str + i;
			}
			arrayList.add(str);
			if (!arrayList2.contains(str.substring(0, 1))) {
				arrayList2.add(str.substring(0, 1));
			}
			map.put(str, stringArr[i]);

		}
		// The list holds as many keys as stringArr has slots, so toArray fills the same array,
		// replacing names with keys.
		stringArr = (String[]) arrayList.toArray(stringArr);
		for (int i = 0; i < arrayList2.size(); i++) {
			String key = (String) arrayList2.get(i);
			arrayList3.add(key.toUpperCase());

		}

		stringArr3 = (String[]) arrayList3.toArray(stringArr3);
		Arrays.sort(stringArr3, String.CASE_INSENSITIVE_ORDER);
		letterListView = (RightCharacterListView) findViewById(R.id.rightCharacterListView);
		letterListView.setB(stringArr3);
		letterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());
		LayoutInflater inflater = LayoutInflater.from(this);
		txtOverlay = (TextView) inflater.inflate(R.layout.popup_char, null);
		txtOverlay.setVisibility(View.VISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);

		windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// The overlay is a separate window that is not focusable and not touchable, so touches
		// still reach the list; it is removed in onDestroy, so a screen already left adds none.
		if (!isFinishing()) {
			windowManager.addView(txtOverlay, lp);
		}
		// Sorting the keys orders the list by initials, which the letter bar's jump count relies
		// on.
		Arrays.sort(stringArr, String.CASE_INSENSITIVE_ORDER);
		listAdapter = new ListAdapter(this, stringArr, this, map);
		listMain.setOnItemClickListener(this);
		listMain.setOnScrollListener(this);
		listMain.setAdapter(listAdapter);
		disapearThread = new DisapearThread();

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// The overlay shows the first letter of the topmost visible key.
		txtOverlay.setText(String.valueOf(stringArr[firstVisibleItem].charAt(0)));
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		this.scrollState = scrollState;
		if (scrollState == SCROLL_STATE_IDLE) {

			mhandler.removeCallbacks(disapearThread);
			// Any pending hide is removed first, so only one is queued, and it fires 1000 ms after
			// scrolling stops.
			mhandler.postDelayed(disapearThread, 1000);
		} else {
			txtOverlay.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes the sorted keys, and the map turns that key back into the city name
		// returned.
		String cityName = map.get(stringArr[position]);
		Intent intent = new Intent();
		intent.putExtra(getString(R.string.city_name), cityName);
		intent.setClass(CityActivity.this, HomeActivity.class);
		setResult(1, intent);
		finish();
	}

	private class DisapearThread implements Runnable {
		public void run() {
			try {
				if (scrollState == SCROLL_STATE_IDLE) {
					txtOverlay.setVisibility(View.INVISIBLE);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class LetterListViewListener implements
			RightCharacterListView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(String s) {
			// Counts keys whose first character's code is below the touched letter's code plus 32,
			// its lowercase form. Because the keys are sorted, that count is the index of the
			// first key with that letter. Touching "C" (67) gives a limit of 99, so keys starting
			// with a or b are counted and the list jumps to the first c key.
			int num = 0;
			for (int i = 0; i < stringArr.length; i++) {
				if ("a".equals(s)) {
					num = 0;
				} else if (character2ASCII(stringArr[i].substring(0, 1)) < character2ASCII(s) + 32) {
					num++;
				}
			}
			listMain.setSelectionFromTop(num, 0);
		}
	}

	/**
	 * Joins the decimal code of each character and parses the result, so "c" gives 99; for
	 * one-character input this is just the character's code.
	 */
	public static int character2ASCII(String input) {
		char[] temp = input.toCharArray();
		StringBuilder sb = new StringBuilder();
		for (char each : temp) {
			sb.append((int) each);
		}
		return Integer.parseInt(sb.toString());
	}


	@Override
	public void onClick(View view) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Exceptions are caught so that teardown goes on even when initpingy never ran and the
		// overlay was never created or added.
		try {
			txtOverlay.setVisibility(View.INVISIBLE);
			windowManager.removeView(txtOverlay);
			// Clearing manager stops getCityList from queuing further requests.
			manager=null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
