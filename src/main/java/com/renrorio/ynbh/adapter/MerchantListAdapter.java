/*
 * Feeds a list view with merchant rows built from MerchantListBean items, each showing an icon, a
 * company name and an intro text. The adapter keeps the caller's list by reference, and
 * setMoreMerchantInfo appends further items to that same list. getView reuses inflated rows
 * through ViewHolder tags.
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
import com.renrorio.ynbh.beans.MerchantListBean;

import java.util.List;

public class MerchantListAdapter extends BaseAdapter{

	private List<MerchantListBean> merchantList;
	private Context mContext;
	
	public MerchantListAdapter(Context context,List<MerchantListBean> list) {
		mContext=context;
		this.merchantList=list;
	}

	/**
	 * Adds items to the end of the shared list without notifying the view, so new rows appear only
	 * after notifyDataSetChanged is called.
	 */
	public void setMoreMerchantInfo(List<MerchantListBean> list){
		for(MerchantListBean merchant :list){
			merchantList.add(merchant);
		}
	}
	
	public List<MerchantListBean> getMerchantInfoList() {
		return merchantList;
	}

	@Override
	public int getCount() {
		return merchantList.size();
	}

	@Override
	public Object getItem(int position) {
		return merchantList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// The three views are inflated and looked up only for a fresh row; a recycled row brings
		// its cached holder in its tag.
		if (convertView==null) {
			 viewHolder=new ViewHolder();
			 convertView=View.inflate(mContext, R.layout.merchant_list_item, null);
			 viewHolder.icon=(ImageView)convertView.findViewById(R.id.merchant_image_view_id);
			 viewHolder.name=(TextView) convertView.findViewById(R.id.merchant_name_id);
			 viewHolder.merchant_content=(TextView) convertView.findViewById(R.id.merchant_content);
			 convertView.setTag(viewHolder); 
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		if(merchantList!=null||!"".equals(merchantList)){
			String imageUrl=merchantList.get(position).getIcon();	
			// The literal string "null" counts as a missing URL, just like null and empty, and all
			// three show the nopicture drawable, which also replaces any image a recycled row
			// held.
			if(!(imageUrl==null||"".equals(imageUrl)||"null".equals(imageUrl))){
				//加载网络图片
				FinalBitmap.create(mContext).display(viewHolder.icon, imageUrl);
			}else{
				viewHolder.icon.setImageResource(R.drawable.nopicture);
			}
			// Company and intro are set only when non-null, so an empty string is still written.
			if (merchantList.get(position).getCompany()!=null) {
				viewHolder.name.setText(merchantList.get(position).getCompany().toString());
			}
			if (merchantList.get(position).getIntro()!=null) {
				viewHolder.merchant_content.setText(""+merchantList.get(position).getIntro().toString());
			}
			
		}
		return convertView;
	}
	
	class ViewHolder {
		private ImageView icon;//图片
		private TextView name;//店名
		
		private TextView merchant_content;//店家简介
		
	}
    

}
