/*
 * Shows the goods of one shop order as rows with name, count, price and image, and opens a
 * quantity dialog when a row's count area is tapped. On confirm, the new count goes into this list
 * and into the shop entry of Constant.cacheOrderlist chosen by the position string. The price
 * difference is added to that shop's totalPrice, and a package-limited "ynbh.submitorder_update"
 * broadcast is sent so that the shop list redraws. The field count is shared by the dialog's plus
 * and minus buttons and its text watcher, and it decides which buttons can be clicked.
 */
package com.renrorio.ynbh.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrorio.afinal.FinalBitmap;
import com.renrorio.ynbh.R;
import com.renrorio.ynbh.beans.Order;
import com.renrorio.ynbh.constant.Constant;
import com.renrorio.ynbh.utils.SharePerfenceUtil;
import com.renrorio.ynbh.utils.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SubmitOrderItemAdapter extends BaseAdapter{
	List<Order> orderlist;
	Context con;
	LayoutInflater inflater;
	ViewHolder h=null;
	String uid;
	/**
	 * Shared by the +/- buttons and the text watcher of the open dialog; after the first dialog it
	 * stays non-zero, which only changes which of the two identical branches in getView runs.
	 */
	int count=0;
	JSONArray ajs = new JSONArray();
	public List<Order> cacheOrderlist= new ArrayList<Order>();
	ThreadPoolManager manager = ThreadPoolManager.getInstance();
	/**
	 * Index of the parent shop row as a string; the confirm handler parses it to index
	 * Constant.cacheOrderlist, so it must be a valid index there.
	 */
	String position;
	public SubmitOrderItemAdapter(Context mcon,List<Order> orderlist,String position)
	{	
		this.orderlist = orderlist;
		this.con = mcon;
		this.position=position;
		uid= SharePerfenceUtil.getUserInfo(con).getId();
	}
	@Override
	public int getCount() {
		return orderlist.size();
	}

	@Override
	public Object getItem(int position) {
		return orderlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int pos, View conventview, ViewGroup parent) {
		// Only a fresh view inflates submitorder_item and caches its children; a recycled view
		// reuses the tag.
		if(null == conventview)
		{
			inflater=LayoutInflater.from(con);
			conventview = inflater.inflate(R.layout.submitorder_item, null);
			h = new ViewHolder();
			h.goods_price = (TextView)conventview.findViewById(R.id.goods_price);
			h.goods_count=(LinearLayout)conventview.findViewById(R.id.goods_count);
			h.goods_count_edit=(TextView)conventview.findViewById(R.id.goods_count_edit);
			h.goods_name=(TextView)conventview.findViewById(R.id.goods_name);
			h.goods_image_view_id=(ImageView)conventview.findViewById(R.id.goods_image_view_id);
			h.show_update=(LinearLayout)conventview.findViewById(R.id.show_update);
			conventview.setTag(h);
		}else
		{
			h = (ViewHolder)conventview.getTag();
		}

		if(orderlist!=null&&orderlist.size()!=0)
		{
			if(orderlist.get(pos).getGoodsName()!=null&&!"".equals(orderlist.get(pos).getGoodsName())){
				h.goods_name.setText(orderlist.get(pos).getGoodsName());
			}
			if(orderlist.get(pos).getCount()!=null&&!"".equals(orderlist.get(pos).getCount())&&count==0){
				h.goods_count_edit.setText(orderlist.get(pos).getCount());
			}else{
				h.goods_count_edit.setText(orderlist.get(pos).getCount());
			}
			if(orderlist.get(pos).getPrice()!=null&&!"".equals(orderlist.get(pos).getPrice())){
				h.goods_price.setText(orderlist.get(pos).getPrice());
			}
			String imageUrl = orderlist.get(pos).getIcon();
			// The literal text "null" counts as no image, just like null or empty, and shows the
			// nopicture drawable.
			if(imageUrl!=null&&!"".equals(imageUrl)&&!"null".equals(imageUrl)){
				FinalBitmap.create(con).display(h.goods_image_view_id, imageUrl);
			}else{
				h.goods_image_view_id.setImageResource(R.drawable.nopicture);
			}
		}
		// The listener is set again on every bind so that pos matches the recycled row; the bean's
		// count must parse as an int, or the tap throws.
		h.goods_count.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeDialog(pos,Integer.parseInt(orderlist.get(pos).getCount()));
				
			}
		});
		return conventview;
	}
	
	class ViewHolder
	{
		TextView goods_price,goods_count_edit,goods_name;
		ImageView goods_image_view_id;
		LinearLayout goods_count;
		LinearLayout show_update;
	}
	
	/**
	 * tempCount is the count when the dialog opened; the confirm handler diffs against it, not
	 * against the intermediate values from plus and minus.
	 */
	public void changeDialog(final int pos,final int tempCount){
		LayoutInflater inflater = (LayoutInflater) con
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.change_num_dialog, null);
		final Dialog dialog = new Dialog(con,R.style.dialog);
		view.setMinimumHeight(200);
		view.setMinimumWidth(500);
		// Touches outside do not close it; the close image and a valid confirm do.
		dialog.setCanceledOnTouchOutside(false);
		ImageView img_cancl =(ImageView)view.findViewById(R.id.img_cancl);
		final ImageView add_iv_id =(ImageView)view.findViewById(R.id.add_iv_id);
		final ImageView plus_iv_id =(ImageView)view.findViewById(R.id.plus_iv_id);
		final  EditText et_numbercount_id=(EditText)view.findViewById(R.id.et_numbercount_id);
		RelativeLayout submit=(RelativeLayout)view.findViewById(R.id.submit);
		dialog.setContentView(view);
		et_numbercount_id.setText(tempCount+"");
		img_cancl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
				
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(!"".equals(et_numbercount_id.getText().toString())){
					// The field takes digits only (inputType number); a number too large for an int
					// throws here.
					if(Integer.parseInt(et_numbercount_id.getText().toString()) > 0){
						// Opened at 2 and confirmed at 5 with a price of 10.5, deltaCount is 3 and
						// the money extra is "31.5".
						int deltaCount=Integer.parseInt(et_numbercount_id.getText().toString()+"")-tempCount;
						Intent it=new Intent();
						it.setAction("ynbh.submitorder_update");
						// Setting the package limits delivery to this app, matching the receiver
						// registered as not exported.
						it.setPackage(con.getPackageName());
						it.putExtra("type", "1");
						it.putExtra("tag",position);
						it.putExtra("money",deltaCount*Double.parseDouble(orderlist.get(pos).getPrice())+"");
						// Both this adapter's own list and the cached shop's goods get the new
						// count, so pos must index the same goods in both lists.
						orderlist.get(pos).setCount(et_numbercount_id.getText().toString());
						Order shop=Constant.cacheOrderlist.get(Integer.parseInt(position));
						shop.getOrderList().get(pos).setCount(et_numbercount_id.getText().toString());
						// 店铺小计只在这里改一次，收到广播的列表按它重画
						shop.setTotalPrice(Double.parseDouble(shop.getTotalPrice())+deltaCount*Double.parseDouble(orderlist.get(pos).getPrice())+"");
						// The local redraw shows the new count in this list right away, while the
						// shop row waits for the broadcast to redraw from the updated total.
						notifyDataSetChanged();
						con.sendBroadcast(it);
						dialog.cancel();
					}else{
						showToast("数量不能为负数或0");
					}
				}else{
					showToast("数量不能为空");
				}
			}
		});
		add_iv_id.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//购物车的加
				if(!"".equals(et_numbercount_id.getText().toString())){
					// Adds 1 to the field's current text rather than to count, so typed values are
					// kept; setText then fires the watcher, which sets count again.
					count =Integer.valueOf(et_numbercount_id.getText().toString().trim())+1;
					et_numbercount_id.setText(count+"");//加1用户的购物数字
				}
			}
		});
		plus_iv_id.setOnClickListener(new View.OnClickListener() {
			//购物车的减
			@Override
			public void onClick(View v) {
			
				if(!"".equals(et_numbercount_id.getText().toString())){
					// Subtracts 1 from the field's text; once count reaches 1, the watcher makes
					// this button unclickable.
					count =Integer.valueOf(et_numbercount_id.getText().toString().trim())-1;
					et_numbercount_id.setText(count+"");//减1用户的购物数字
				}
			}
		});
		et_numbercount_id.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The parameter count shadows the field, hence the qualified name; empty text
				// leaves the field's value as it was.
				if(!"".equals(et_numbercount_id.getText().toString().trim())){
				  SubmitOrderItemAdapter.this.count=Integer.valueOf(et_numbercount_id.getText().toString().trim());
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// At 1 only plus works and at 99 only minus; other values enable both, and values
				// outside 1 to 99 also show order_limit, while confirm itself rejects only values
				// below 1.
				if(SubmitOrderItemAdapter.this.count==1){
					plus_iv_id.setClickable(false);
					add_iv_id.setClickable(true);
				}else if(SubmitOrderItemAdapter.this.count==99){
					add_iv_id.setClickable(false);
					plus_iv_id.setClickable(true);
				}else{
					add_iv_id.setClickable(true);
					plus_iv_id.setClickable(true);
				}
				if(SubmitOrderItemAdapter.this.count>99||SubmitOrderItemAdapter.this.count<1){
					Toast.makeText(con,con.getString(R.string.order_limit),Toast.LENGTH_SHORT).show();
				}
			}

		});

		dialog.show();
	}
	public void showToast(String content){
		Toast.makeText(con, content, Toast.LENGTH_LONG).show();
	}
	
}
