/*
 * Shows a list of ClassBeans as rows with a name and a count, and draws the name of the one row
 * whose index equals pos in the highlight colour. changeSelectedPosition moves that highlight and
 * redraws the list.
 */
package com.renrorio.ynbh.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrorio.ynbh.R;
import com.renrorio.ynbh.beans.ClassBeans;

import java.util.List;

public class ClassListAdapter extends BaseAdapter {
	Context context;

	public ClassListAdapter(Context context, List<ClassBeans> list) {
		this.context = context;
		this.list = list;
	}

	List<ClassBeans> list;
	/**
	 * -1 matches no position, so no row is highlighted until changeSelectedPosition is called.
	 */
	int pos = -1;

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	public void changeSelectedPosition(int pos) {
		this.pos = pos;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold h;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_class, null);
			h = new ViewHold();
			h.item_count = (TextView) convertView.findViewById(R.id.item_count);
			h.item_name = (TextView) convertView.findViewById(R.id.item_name);
			convertView.setTag(h);
		} else {
			h = (ViewHold) convertView.getTag();
		}
		if (list != null && list.get(position) != null) {

			// A null name leaves whatever text a recycled row already had.
			if (list.get(position).getName() != null) {
				h.item_name.setText(list.get(position).getName());
			}

			// A null count shows "0". The count is always reset this way because recycled views
			// may still hold another row's text.
			if (list.get(position).getCount() != null) {
				h.item_count.setText(list.get(position).getCount());
			} else {
				h.item_count.setText("0");
			}

			// Both branches set a colour, so a recycled row never keeps an earlier row's
			// highlight.
			if (pos == position) {
				h.item_name.setTextColor(Color.parseColor(context
						.getString(R.color.select_blue)));
			} else {
				h.item_name.setTextColor(Color.parseColor(context
						.getString(R.color.content)));
			}

		}

		return convertView;
	}

	class ViewHold {
		TextView item_name;
		TextView item_count;
	}

}
