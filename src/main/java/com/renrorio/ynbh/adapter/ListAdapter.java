/*
 * Backs the city list. Each row shows the city name that map holds for keys[position]. A letter
 * header appears only on rows whose key starts with a different letter from the row above. Every
 * header shares letterListener.
 */
package com.renrorio.ynbh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrorio.ynbh.R;

import java.util.Map;

/**
 * 城市列表：keys 是按拼音首字母排好序的键，map 从键查城市名。首字母变化的行上方显示该字母；
 * 字母标题交给 letterListener，点它不会选中城市。
 */
public class ListAdapter extends BaseAdapter {
	private Context context;
	private String[] keys;
	private View.OnClickListener letterListener;
	private Map<String, String> map;

	public ListAdapter(Context context, String[] keys, View.OnClickListener letterListener, Map<String, String> map) {
		this.context = context;
		this.keys = keys;
		this.letterListener = letterListener;
		this.map = map;
	}

	public int getCount() {
		return keys.length;
	}

	public Object getItem(int position) {
		// Returns the city name, not the key.
		return map.get(keys[position]);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder h;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.list_item, null);
			h = new ViewHolder();
			h.letter = (TextView) convertView.findViewById(R.id.text_first_char_hint);
			h.name = (TextView) convertView.findViewById(R.id.text_website_name);
			// Attached once, when the view is inflated; recycled rows keep the listener.
			h.letter.setOnClickListener(letterListener);
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}
		// Letters are compared case-insensitively, so the keys "beijing", "Baoding", "chengdu" get
		// headers B, none and C.
		String letter = keys[position].substring(0, 1).toUpperCase();
		if (position == 0 || !keys[position - 1].substring(0, 1).equalsIgnoreCase(letter)) {
			// Visibility is set in both branches because convertView may be a recycled row left in
			// the other state.
			h.letter.setVisibility(View.VISIBLE);
			h.letter.setText(letter);
		} else {
			h.letter.setVisibility(View.GONE);
		}
		h.name.setText(map.get(keys[position]));
		return convertView;
	}

	class ViewHolder {
		TextView letter;
		TextView name;
	}
}
