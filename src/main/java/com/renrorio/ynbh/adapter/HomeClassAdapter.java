/*
 * Fills a home-screen grid with at most eight categories, each with an icon and a name. Each bind
 * sizes the icon in pixels according to the band the screen width falls in, then loads the icon
 * URL or shows a placeholder.
 */
package com.renrorio.ynbh.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrorio.afinal.FinalBitmap;
import com.renrorio.ynbh.R;
import com.renrorio.ynbh.beans.ClassBeans;

import java.util.List;

public class HomeClassAdapter extends BaseAdapter {
	private Context mContext;
	WindowManager wm;

	/**
	 * 分类集合
	 */
	private List<ClassBeans> menuList;

	public HomeClassAdapter(Context mContext, List<ClassBeans> menuList,
			WindowManager wm) {
		this.mContext = mContext;
		this.menuList = menuList;
		this.wm = wm;
	}

	@Override
	public int getCount() {
		Log.i("wowo", menuList.size() + "aa");
		int count;
		// With twelve categories only the first eight get a cell, and the rest are never shown.
		if (menuList.size() > 8) {
			count = 8;
		} else {
			count = menuList.size();
		}
		return count;

	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.home_class_item, null);

			viewHolder.name = (TextView) convertView
					.findViewById(R.id.class_name);
			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.class_icon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The width bands are 320–480, 481–960 and above 960, with icon widths of 80, 130 and 170.
		// Screens narrower than 320 keep the layout's own size. The height is the base width times
		// screen width over screen height, using integer division. For example, a 720x1280 screen
		// gives 130*720/1280 = 73.
		if (wm.getDefaultDisplay().getWidth() > 319
				&& wm.getDefaultDisplay().getWidth() < 481) {
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(80,
					(wm.getDefaultDisplay().getWidth() * 80)
							/ wm.getDefaultDisplay().getHeight());
			viewHolder.icon.setLayoutParams(p);
		} else if (wm.getDefaultDisplay().getWidth() > 480
				&& wm.getDefaultDisplay().getWidth() < 961) {
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(130,
					(wm.getDefaultDisplay().getWidth() * 130)
							/ wm.getDefaultDisplay().getHeight());
			viewHolder.icon.setLayoutParams(p);
		} else if (wm.getDefaultDisplay().getWidth() > 960) {
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(170,
					(wm.getDefaultDisplay().getWidth() * 170)
							/ wm.getDefaultDisplay().getHeight());
			viewHolder.icon.setLayoutParams(p);
		}
		// 获得资源中的图片
		if (menuList.get(position).getIcon() != null
				&& !"null".equals(menuList.get(position).getIcon())) {
			FinalBitmap.create(mContext).display(viewHolder.icon,
					menuList.get(position).getIcon());
		} else {
			viewHolder.icon.setImageResource(R.drawable.nopicture);
		}

		// A null name leaves whatever text a recycled cell already had.
		if (menuList != null && menuList.get(position) != null
				&& menuList.get(position).getName() != null) {
			viewHolder.name.setText(menuList.get(position).getName().toString());
		}

		return convertView;
	}

	class ViewHolder {

		private ImageView icon;

		private TextView name;

	}

}
