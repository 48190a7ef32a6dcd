/*
 * Binds goods to list rows with an image, name, price, intro, an optional discount badge and an
 * optional distance. The adapter keeps the list it was given as its own backing list, so
 * getGoodsInfoList returns that same object. Appends made through setMoreGoodsInfo show only after
 * the caller calls notifyDataSetChanged, because this class does not call it.
 */
package com.renrorio.ynbh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.afinal.FinalBitmap;
import com.renrorio.ynbh.R;
import com.renrorio.ynbh.beans.GoodsListBean;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

/**
 * Goods list adapter; setMoreGoodsInfo appends the next page of goods to the same backing list.
 */
public class GoodsListAdapter extends BaseAdapter {
	private Context mContext;

	/**
	 * 商品集合
	 */
	private List<GoodsListBean> goodsList;

	public GoodsListAdapter(Context mContext, List<GoodsListBean> goodsList) {
		this.mContext = mContext;
		this.goodsList = goodsList;
	}

	/**
	 * Adds items in their iteration order and never removes duplicates. An empty list adds
	 * nothing.
	 */
	public void setMoreGoodsInfo(List<GoodsListBean> list) {
		Iterator<GoodsListBean> iterator = list.iterator();
		while (true) {
			if (!iterator.hasNext())
				return;
			GoodsListBean goods = iterator.next();
			this.goodsList.add(goods);
		}
	}

	public List<GoodsListBean> getGoodsInfoList() {
		return this.goodsList;
	}

	@Override
	public int getCount() {
		return goodsList.size();
	}

	@Override
	public Object getItem(int position) {
		return goodsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.goods_list_item, null);
			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.goods_image_view_id);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.goods_name_id);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.goods_content);
			viewHolder.goods_list_discount = (TextView) convertView
					.findViewById(R.id.goods_list_discount);
			viewHolder.goods_price = (TextView) convertView
					.findViewById(R.id.goods_price);
			viewHolder.goods_juli_tvid = (TextView) convertView.findViewById(R.id.goods_juli_tvid);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (goodsList != null || !"".equals(goodsList)) {
			// 获得资源图片
			String imageUrl = goodsList.get(position).getIcon();
			if (imageUrl != null && !"".equals(imageUrl)
					&& !"null".equals(imageUrl)) {
				FinalBitmap.create(mContext).display(viewHolder.icon, imageUrl);
			} else {
				viewHolder.icon.setImageResource(R.drawable.nopicture);
			}
			
			
			// toString is called on getName and getPrice, so both must be non-null. An empty value
			// leaves whatever text a recycled row already had.
			if (!"".equals(goodsList.get(position).getName().toString())) {
				viewHolder.name.setText(goodsList.get(position).getName()
						.toString());
			}
			if (!"".equals(goodsList.get(position).getPrice().toString())) {
				viewHolder.goods_price.setText(goodsList.get(position)
						.getPrice().toString());
			}
			// Null, an empty string and the literal "null" all show the placeholder intro.
			if (goodsList.get(position).getIntro() != null
					&& !"".equals(goodsList.get(position).getIntro())
					&& !"null".equals(goodsList.get(position).getIntro())) {
				viewHolder.content.setText("简介："
						+ goodsList.get(position).getIntro().toString());
			} else {
				viewHolder.content.setText("暂无");
			}

			// The badge appears only for a real discount. For example, "8.5" shows "8.5折", while
			// null, "10" and "10.0" hide the badge.
			if (goodsList.get(position).getDiscount() != null
					&& !"10.0".equals(goodsList.get(position).getDiscount())
					&& !"10".equals(goodsList.get(position).getDiscount())) {
				viewHolder.goods_list_discount.setVisibility(View.VISIBLE);
				viewHolder.goods_list_discount.setText(goodsList.get(position).getDiscount()+"折");
			} else {
				viewHolder.goods_list_discount.setVisibility(View.GONE);
			}
			
			// Zero or a negative distance hides the field. A positive one is shown in metres, or
			// in kilometres above 1000.
			if(goodsList.get(position).getJuli() > 0){
				// 复用的条目可能已被隐藏
				viewHolder.goods_juli_tvid.setVisibility(View.VISIBLE);
				try {
					double juli_m = goodsList.get(position).getJuli();
					if(juli_m > 1000){
						// For example, 1534.0 becomes 1.534, rounds half up to 1.53 and shows
						// "1.53km". 800.0 shows "800.0m", and exactly 1000.0 shows "1000.0m".
						double juli_km =new BigDecimal(juli_m/1000).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
						viewHolder.goods_juli_tvid.setText(juli_km+"km");
					}else{
						viewHolder.goods_juli_tvid.setText(juli_m+"m");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}else{
				viewHolder.goods_juli_tvid.setVisibility(View.GONE);
			}

		}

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
		 * 描述信息
		 */
		private TextView content;
		/**
		 * 折扣
		 */
		private TextView goods_list_discount;
		/**
		 * 价格
		 */
		private TextView goods_price;
		/**
		 * 距离
		 */
		private TextView goods_juli_tvid;
	}

}
