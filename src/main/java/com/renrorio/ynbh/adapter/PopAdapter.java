/*
 * Shows second-level categories, each with its name and count. The row at the selected position
 * gets the subclass_bg background, and a row whose item has a subclass shows an arrow. A null list
 * yields zero rows.
 */
package com.renrorio.ynbh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.ynbh.R;
import com.renrorio.ynbh.beans.ClassBeans;

import java.util.List;

/**
 * 
 * 二级分类Adapter
 */
public class PopAdapter extends BaseAdapter {

	private Context mContext;

	private List<ClassBeans> listTem;

	/**
	 * -1 matches no row, since positions start at 0, so nothing is highlighted until a position is
	 * set.
	 */
	private int selectedPosition = -1;

	public PopAdapter(Context mContext, List<ClassBeans> listTem) {
		this.mContext = mContext;
		this.listTem = listTem;
	}

	public int getCount() {
		return listTem == null ? 0 : listTem.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.subclass_popitem, null);
			viewHolder.ClassBeansName = (TextView) convertView.findViewById(R.id.name_id);
			viewHolder.countText = (TextView) convertView.findViewById(R.id.count_id);
			viewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.colorlayout);
			viewHolder.menu_arrow = (ImageView) convertView.findViewById(R.id.menu_arrow);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The count is turned into text by concatenation, so a number such as 12 shows as "12".
		viewHolder.ClassBeansName.setText(listTem.get(position).getName());
		viewHolder.countText.setText(listTem.get(position).getCount() + "");
		if (selectedPosition == position) {
			viewHolder.relativeLayout.setBackgroundResource(R.color.subclass_bg);
		} else {
			// Resource 0 clears the background, so a recycled row that was highlighted loses the
			// highlight.
			viewHolder.relativeLayout.setBackgroundResource(0);
		}

		if (listTem.size() > 0) {
			if (listTem.get(position).getSubclass() != null)
				viewHolder.menu_arrow.setVisibility(View.VISIBLE);
			else
				viewHolder.menu_arrow.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Does not redraw; the highlight moves only on the next getView, for example after
	 * notifyDataSetChanged.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	class ViewHolder {
		private TextView ClassBeansName;
		private TextView countText;
		private RelativeLayout relativeLayout;
		private ImageView menu_arrow;
	}

}
