/*
 * Feeds a list view with rows built from InformationBean items, each showing an optional image, a
 * content text and a title. The adapter keeps the caller's list by reference, so
 * setMoreInformationInfo appends to that same list. getView reads from the list by position and
 * reuses inflated rows through ViewHolder tags.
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
import com.renrorio.ynbh.beans.InformationBean;

import java.util.List;

public class InformationListAdapter extends BaseAdapter{

	private List<InformationBean> informationList;
	private Context mContext;
	
	public InformationListAdapter(Context context,List<InformationBean> list) {
		mContext=context;
		this.informationList=list;
	}

	/**
	 * Appends each item in order to the shared list but does not call notifyDataSetChanged, so the
	 * list view shows the new rows only once that is called.
	 */
	public void setMoreInformationInfo(List<InformationBean> list){
		for(InformationBean information :list){
			informationList.add(information);
		}
	}
	
	public List<InformationBean> getInformationInfoList() {
		return informationList;
	}

	@Override
	public int getCount() {
		return informationList.size();
	}

	@Override
	public Object getItem(int position) {
		return informationList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; callers get the bean itself through getItem.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A fresh row is inflated and its three child views are looked up once, then cached in the
		// tag so that recycled rows skip findViewById.
		if (convertView==null) {
			 viewHolder=new ViewHolder();
			 convertView=View.inflate(mContext, R.layout.activity_information_item, null);
			 viewHolder.icon=(ImageView)convertView.findViewById(R.id.information_image_view_id);
			 viewHolder.content=(TextView) convertView.findViewById(R.id.information_content);
			 viewHolder.information_name_yes=(TextView) convertView.findViewById(R.id.information_name);
			 convertView.setTag(viewHolder); 
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		if(informationList!=null||!"".equals(informationList)){
			String imageUrl=informationList.get(position).getPath();	
			// A null or empty path hides the image view entirely, so the texts take its space;
			// otherwise FinalBitmap loads the URL into it.
			if(!(imageUrl==null||"".equals(imageUrl))){
				viewHolder.icon.setVisibility(View.VISIBLE);
				//加载网络图片
				FinalBitmap.create(mContext).display(viewHolder.icon, imageUrl);
			}else{
				viewHolder.icon.setVisibility(View.GONE);
			}
			if(! (informationList.get(position).getContent()==null||"".equals(informationList.get(position).getContent().toString()))){
				viewHolder.content.setText(informationList.get(position).getContent().toString());
			}
			// The title is written only when both isnew and title are non-null and non-empty;
			// otherwise the text view is left as it was.
			if( !((informationList.get(position).getIsnew()==null||"".equals(informationList.get(position).getIsnew().toString()))||(informationList.get(position).getTitle()==null||"".equals(informationList.get(position).getTitle().toString())))){
				viewHolder.information_name_yes.setText(informationList.get(position).getTitle().toString());
			}
		}
		return convertView;
	}
	
	class ViewHolder {
		private ImageView icon;
		private TextView content;
		private TextView information_name_yes;
		 
	}
    

}
