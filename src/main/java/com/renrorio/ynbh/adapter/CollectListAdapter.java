/*
 * Shows collected items as rows with an image, name, phone intro and price. A tap on the
 * right-hand area of a row calls the registered listener with that item's id and position. getItem
 * returns null, so callers must use the id and position passed to the listener rather than the
 * adapter's items.
 */
package com.renrorio.ynbh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.afinal.FinalBitmap;
import com.renrorio.ynbh.R;
import com.renrorio.ynbh.beans.CollectListBean;

import java.util.List;

public class CollectListAdapter extends BaseAdapter {
	private Context mContext;

	/**
	 * 商品集合
	 */
	private List<CollectListBean> goodsList;

	private ListView listView;

	/**
	 * listView is stored but not used.
	 */
	public CollectListAdapter(Context mContext,
			List<CollectListBean> goodsList, ListView listView) {
		this.listView = listView;
		this.mContext = mContext;
		this.goodsList = goodsList;
	}

	@Override
	public int getCount() {
		return goodsList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so nothing can be looked up through getItem.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.goods_list_item, parent, false);
			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.goods_image_view_id);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.goods_name_id);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.goods_content);
			viewHolder.netPrice = (TextView) convertView
					.findViewById(R.id.goods_price1);
			viewHolder.item_right = (RelativeLayout) convertView
					.findViewById(R.id.item_right);
			// The right-hand area is made visible only when a row is inflated. Recycled rows come
			// from here too, so they keep it visible.
			viewHolder.item_right.setVisibility(View.VISIBLE);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 获得资源文件图片
		String imageUrl = goodsList.get(position).getPath();
		// A null or empty path shows the placeholder image instead of loading one.
		if (imageUrl != null && !"".equals(imageUrl)) {
			FinalBitmap.create(mContext).display(viewHolder.icon, imageUrl);
		} else {
			viewHolder.icon.setImageResource(R.drawable.nopicture);
		}
		// toString is called on the name, intro and price, so each bean must have all three set.
		viewHolder.name.setText(goodsList.get(position).getName().toString());
		viewHolder.content.setText(goodsList.get(position).getTel_intro().toString());
		viewHolder.netPrice.setText(goodsList.get(position).getAddr_price().toString());
		// A new listener is attached on each bind, so a recycled row reports the item it currently
		// shows, not the one it was built for.
		viewHolder.item_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener registered, a tap does nothing.
				if (mListener != null) {
					mListener.onRightItemClick(v, goodsList.get(position)
							.getId(), position);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		/**
		 * 商品图标
		 */
		private ImageView icon;
		/**
		 * 商品名称
		 */
		private TextView name;
		/**
		 * 电话简介
		 */
		private TextView content;
		
		private TextView netPrice;
		
		private RelativeLayout item_right;

	}

	/**
	 * The listener is read at tap time, so one registered after the list is shown still receives
	 * taps.
	 */
	private onRightItemClickListener mListener = null;

	public interface onRightItemClickListener {
		void onRightItemClick(View v, String id, int position);
	}

	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}

}
