/*
 * Builds one list row per shop order, showing its name, its total rounded to two places and any
 * freight above zero. Each row also nests a SubmitOrderItemAdapter for the goods, sized so that
 * every item shows without inner scrolling. A remark dialog on each row writes the text into that
 * row's Order and into the entry with the same id in Constant.cacheOrderlist. A receiver
 * registered in the constructor redraws all rows when an "ynbh.submitorder_update" broadcast has
 * type "1". It stays registered until unregisterBoradcastReceiver is called on the same context.
 */
package com.renrorio.ynbh.adapter;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrorio.ynbh.R;
import com.renrorio.ynbh.beans.Order;
import com.renrorio.ynbh.constant.Constant;
import com.renrorio.ynbh.view.CusGroupListView;

import java.math.BigDecimal;
import java.util.List;

/**
 * Shop-level adapter: one row per shop order, each row holding a nested list of goods. Quantity
 * changes arrive by broadcast from the nested adapters and redraw the rows from the shop totals.
 */
public class SubmitOrderAdapter extends BaseAdapter implements View.OnClickListener {
	Context context;
	/**
	 * Holder of the row that getView bound most recently; setListViewHeight and
	 * revampSoftKeyboardButton read it right after getView sets it, while colseKey reads whichever
	 * row was bound last.
	 */
	ViewHold h=null;
	List<Order> list;
	String type;
	static Boolean isRemark=false;
	/**
	 * Nested adapter of the last row bound with goods, replaced on every such bind; it is still
	 * null when the constructor calls registerBoradcastReceiver.
	 */
	SubmitOrderItemAdapter adapter;
	/**
	 * Parsed total of the row being bound, held only long enough to round it for display.
	 */
	Double shopTotal;
	int pos=-1;//listView选中的位置
	public SubmitOrderAdapter(Context mcontext,List<Order> list,String type)
	{
		this.context = mcontext;
		this.list = list;
		this.type=type;
		// The receiver is registered on the passed context here; whoever drops the adapter or
		// closes the screen calls unregisterBoradcastReceiver.
		registerBoradcastReceiver();
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	/**
	 * Stores the selected index and redraws every row.
	 */
	public void changeSelectedPosition( int pos){
		this.pos=pos;
		this.notifyDataSetChanged();
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only a fresh view inflates item_shopcar and caches its children in a ViewHold tag; a
		// recycled view reuses its tag.
		if(null==convertView){
			convertView=LayoutInflater.from(context).inflate(R.layout.item_shopcar, null);
			h = new ViewHold();
			h.item_name = (TextView) convertView.findViewById(R.id.item_name);
			h.totalPrice=(TextView) convertView.findViewById(R.id.totalPrice);
			h.show_current_postage=(TextView) convertView.findViewById(R.id.show_current_postage);
			h.listView = (CusGroupListView) convertView.findViewById(
					R.id.shopcar_listView);
			h.text_showAll = (TextView) convertView.findViewById(R.id.text_showAll);
			h.layout_showAll = (LinearLayout) convertView.findViewById(R.id.layout_showAll);
			h.layout_remark = (LinearLayout) convertView.findViewById(R.id.layout_remark);
			h.edit_remark = (EditText) convertView.findViewById(R.id.edit_remark);
			h.remark_tvid=(TextView) convertView.findViewById(R.id.remark_tvid);
			revampSoftKeyboardButton();
			convertView.setTag(h);
		}else{
			h = (ViewHold) convertView.getTag();
		}
		h.layout_showAll.setOnClickListener(this);
		// When the goods list is null or empty, the name, total and nested list stay as the
		// recycled view last showed them, and only the remark button is set.
		if(list.get(position).getOrderList()!=null&&list.get(position).getOrderList().size()!=0){
			
			if(list.get(position).getName()!=null){
				h.item_name.setText(list.get(position).getName());
			}
			if(list.get(position).getTotalPrice()!=null){
				// totalPrice is a string that SubmitOrderItemAdapter rewrites on each quantity
				// change; a non-numeric value throws here, while a bad freight below is tolerated.
				shopTotal=Double.parseDouble(list.get(position).getTotalPrice());
				// subTwoNum turns 12.345 into 12.35, and appending "" shows a whole total as 12.0.
				h.totalPrice.setText(subTwoNum(shopTotal)+"");
				double yunfei=0;
				if(list.get(position)!=null&&list.get(position).getFreight()!=null){
					try {
						// A freight that fails to parse is logged and counts as 0, which hides the
						// postage label; a freight of 8 shows "(+运费：8.0)".
						yunfei=Double.valueOf(list.get(position).getFreight());
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				if(yunfei>0){
					h.show_current_postage.setVisibility(View.VISIBLE);
					h.show_current_postage.setText("(+运费："+yunfei+")");
				}else{
					h.show_current_postage.setVisibility(View.GONE);
				}
				
			}
			if(list.get(position).getOrderList()!=null&&list.get(position).getOrderList().size()!=0){
				// Measured once this row's nested adapter is set.
				adapter=new SubmitOrderItemAdapter(context,list.get(position).getOrderList(),position+"");
				h.listView.setAdapter(adapter);
				setListViewHeight();
			}
		}
		h.remark_tvid.setVisibility(View.VISIBLE);
		h.remark_tvid.setVisibility(View.VISIBLE);
		// A new listener is set on every bind so that the captured position matches the recycled
		// row; the dialog is prefilled with the current remark.
		h.remark_tvid.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("给该订单添加备注");
				LayoutInflater inflater = LayoutInflater.from(context);
				View view = inflater.inflate(R.layout.remark_input, null);
				final EditText editText=(EditText) view.findViewById(R.id.submit_order_input_etid);
				if(list!=null&&list.size()>position&&list.get(position)!=null&&list.get(position).getRemark()!=null){
					editText.setText(list.get(position).getRemark());
				}
				builder.setView(view);
				builder.setPositiveButton("立即添加", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Empty input only shows a toast and keeps the old remark, so a remark
						// cannot be cleared here.
						if(TextUtils.isEmpty(editText.getText())){
							showToast("您输入为空");
						}else{
							showToast("添加备注成功");
							if(list!=null&&list.size()>position&&list.get(position)!=null){
								list.get(position).setRemark(editText.getText().toString());
								// The cached copy is matched by equal non-null id, and only the
								// first match is updated.
								if(Constant.cacheOrderlist!=null&&Constant.cacheOrderlist.size()>0){
									for(int i=0;i<Constant.cacheOrderlist.size();i++){
										if(Constant.cacheOrderlist.get(i)!=null&&Constant.cacheOrderlist.get(i).getId()!=null&&list.get(position).getId()!=null
												&&Constant.cacheOrderlist.get(i).getId().equals(list.get(position).getId())){
											Constant.cacheOrderlist.get(i).setRemark(editText.getText().toString());
											break;
										}
									}
								}
							}
						}
					}
				});
				// Cancelling leaves both the list and the cache untouched.
				builder.setNegativeButton("不添加", null);
				builder.create().show();
			}
		});
		return convertView;
	}
	class ViewHold
    {
    	CusGroupListView listView;
    	TextView item_name,totalPrice,text_showAll,show_current_postage;
    	LinearLayout layout_showAll,layout_remark;
    	EditText edit_remark;
    	TextView remark_tvid;
    }
	
	@Override
	public void onClick(View v) {
		v.getId();
	}
	//设置listView高度
	public  void setListViewHeight(){
		// Sums each child's height measured with spec 0 (UNSPECIFIED in both directions), then
		// adds the dividers between items plus 3. For example, three 100px items with 1px dividers
		// give 300 + 2 + 3 = 305.
		if(adapter!=null){
			int totalHeight = 0;
	        for (int i = 0; i < adapter.getCount(); i++) { // adapter.getCount()返回数据项的数目
	            View listItem = adapter.getView(i, null, h.listView);
	            listItem.measure(0, 0); // 计算子项View 的宽高
	            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
	        }
	        android.view.ViewGroup.LayoutParams params = h.listView.getLayoutParams();
	        params.height = totalHeight + (h.listView.getDividerHeight() * (adapter.getCount() - 1))+3; // listView.getDividerHeight()获取子项间分隔符占用的高度
	        h.listView.setLayoutParams(params);
		}
	}
    
	/**
	 * Hides the soft keyboard through the window token of the remark field in the holder last
	 * bound.
	 */
	private void colseKey(){
		InputMethodManager imm =(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(h.edit_remark.getWindowToken(), 0);
	} 
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only type "1" is handled: a quantity change, whose shop total SubmitOrderItemAdapter
			// has already written to the bean.
			if (intent.getAction().equals("ynbh.submitorder_update")) {
				String type=intent.getStringExtra("type");
				if("1".equals(type)){
					// getView then rebuilds every visible row, including fresh nested adapters,
					// from the beans the sender has already updated.
					notifyDataSetChanged();
				}
			}
		}
	};
	/**
	 * 有数量变动就会走这个广播
	 */
	public void registerBoradcastReceiver() {
		IntentFilter updateIntentFilter = new IntentFilter();
		updateIntentFilter.addAction("ynbh.submitorder_update");
		// The flag argument exists from API 33; RECEIVER_NOT_EXPORTED limits delivery to this
		// app's own broadcasts, which the sender targets by package.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(broadcastReceiver, updateIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(broadcastReceiver, updateIntentFilter);
		}
		// During the constructor call this adapter is still null, so this only takes effect on a
		// later call.
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
	}
	public void unregisterBoradcastReceiver() {
		// Calling this without a matching registration on this context throws
		// IllegalArgumentException.
		context.unregisterReceiver(broadcastReceiver);
	}
	private void revampSoftKeyboardButton(){
		// Set once per inflated row; the release of Enter closes the keyboard, and returning false
		// lets the field handle the key too.
		h.edit_remark.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Log.i("wowo","ed");
				if(keyCode == KeyEvent.KEYCODE_ENTER&&event.getAction()==KeyEvent.ACTION_UP){
					Log.i("wowo","edit");
					colseKey();
				}
				return false;
			}
		});
	}
	
	public void showToast(String content){
		Toast.makeText(context, content, Toast.LENGTH_LONG).show();
	}
	public Double subTwoNum(Double num) {
		// Building from the string form avoids the double's binary fraction, so 2.675 rounds
		// half-up to 2.68, whereas new BigDecimal(2.675) would give 2.67.
		BigDecimal bg = new BigDecimal(num + "");
		return bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
}
