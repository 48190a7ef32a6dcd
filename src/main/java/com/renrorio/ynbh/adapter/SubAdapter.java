/*
 * Lists ClassBeans entries, one row each with name and count. A null list shows no rows.
 */
package com.renrorio.ynbh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrorio.ynbh.R;
import com.renrorio.ynbh.beans.ClassBeans;

import java.util.List;

/**
 * 分类弹出框右侧的二级分类列表：名称和数量。
 */
public class SubAdapter extends BaseAdapter {
	private Context mContext;
	private List<ClassBeans> list;

	public SubAdapter(Context mContext, List<ClassBeans> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public int getCount() {
		// A null list counts as zero rows, so an adapter created before data arrives shows an
		// empty list.
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder h;
		// Views are looked up once per inflated row and kept in its tag, so recycled rows skip
		// findViewById.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.subclass_subitem, null);
			h = new ViewHolder();
			h.name = (TextView) convertView.findViewById(R.id.sub_item_name_id);
			h.count = (TextView) convertView.findViewById(R.id.sub_item_count_id);
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}
		h.name.setText(list.get(position).getName());
		// 没有数量时显示 0
		h.count.setText(list.get(position).getCount() != null ? list.get(position).getCount() : "0");
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView count;
	}
}
