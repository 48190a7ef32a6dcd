/*
 * Shows a two-level category picker in a popup that drops down to 3/5 of the screen height.
 * Top-level ClassBeans fill the left list. Tapping one that has subclasses fills the right list.
 * Tapping one without subclasses, or tapping any right-list item, broadcasts the choice and closes
 * the popup. Closing plays an upward animation and waits 400 ms on a pool thread. The handler then
 * broadcasts "ynbh.dis_classpop" and dismisses the window. The left-list and right-list listeners
 * share chooseindex, so the right list reads subclasses of whatever left entry was last chosen or
 * preset.
 */
package com.renrorio.ynbh.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.renrorio.ynbh.R;
import com.renrorio.ynbh.adapter.PopAdapter;
import com.renrorio.ynbh.adapter.SubAdapter;
import com.renrorio.ynbh.beans.ClassBeans;
import com.renrorio.ynbh.constant.Constant;
import com.renrorio.ynbh.utils.ThreadPoolManager;

import java.util.List;

public class SubClassPopWindow extends PopupWindow{

	private Context mContext;
	private ListView listView;
	private View mMenuView;
	private List<ClassBeans> list;
	private ListView listItemView;
	
	private int width;
	private int hight;
	private RelativeLayout hidePop;
	String type;
	
	
	private SubAdapter subAdapter;
	private PopAdapter popAdapter;
	
	/**
	 * Index of the chosen left entry; -1 means nothing chosen yet.
	 */
	int chooseindex = -1;
	
	View.OnClickListener hideListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			setHidePop();
		}
	};
	
	/**
	 * Built with the default constructor, so messages run on the thread that created the popup,
	 * where dismiss() is safe to call. Code 211 is only sent by setHidePop.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 211:
				Intent it = new Intent();
				it.setAction("ynbh.dis_classpop");
				it.putExtra("type", type);
				mContext.sendBroadcast(it);
				dismiss();
				break;

			default:
				break;
			}
		}
	};
	
	
	private OnItemClickListener listener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			// Made visible on every left tap, even one that then broadcasts and closes.
			listItemView.setVisibility(View.VISIBLE);
			
			popAdapter.setSelectedPosition(pos);
			// Invalidating forces the left list to redraw so the selection highlight moves.
			popAdapter.notifyDataSetInvalidated();
			chooseindex = pos;
			// Also kept in a static field so the choice outlives this popup.
			Constant.chooseindex = pos;
			Log.d("msg","popsizi==>>"+list.size());
			if(list.get(pos).getSubclass() != null){
				Log.d("msg","subAdapter+popsizi==>>"+list.get(pos).getSubclass().size());
				subAdapter = new SubAdapter(mContext, list.get(pos).getSubclass());
				listItemView.setAdapter(subAdapter);
			}else{
				Intent it = new Intent();
				// A null or unknown type falls through to the goods action, because
				// "1".equals(type) and the other checks tolerate null.
				if("1".equals(type)){//类型
					it.setAction("ynbh.classical");
				}else if("4".equals(type) || "5".equals(type)){//商家
					it.setAction("ynbh.classical_merchant");
				}else{//商品
					it.setAction("ynbh.classical_goods");
				}
				it.putExtra("type", type);
				it.putExtra("name", list.get(pos).getName());
				it.putExtra("id", list.get(pos).getId());
				it.putExtra("index", chooseindex);
				// -1 marks that no second-level entry was picked.
				it.putExtra("index2", -1);
				mContext.sendBroadcast(it);
				setHidePop();
			}
		}
	};
	
	private ThreadPoolManager manager = ThreadPoolManager.getInstance();
	
	/**
	 * Passing an index other than -1 preselects that left entry and fills the right list at once.
	 */
	public SubClassPopWindow(Context cx,List<ClassBeans> list,String type,int index){
		super(cx);
		this.mContext = cx;
		this.list = list;
		this.type = type;
		this.chooseindex = index;
		
		LayoutInflater inflater = (LayoutInflater) cx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		WindowManager wm= (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		hight = wm.getDefaultDisplay().getHeight();
		
		mMenuView = inflater.inflate(R.layout.subclass_popwindow, null);
		mMenuView.startAnimation(AnimationUtils.loadAnimation(cx, R.anim.select_down));
		listView = (ListView) mMenuView.findViewById(R.id.list_id);
		
		hidePop = (RelativeLayout) mMenuView.findViewById(R.id.hidePop);
		hidePop.setOnClickListener(hideListener);
		
		listItemView = (ListView) mMenuView.findViewById(R.id.item_list_id);
		
		init();
	}
	
	private void init(){
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// For a 1000 px display this gives 1000 - 400 - 35 = 565 px, which is 35 px shorter than
		// the 600 px window.
		params.height = hight - hight * 2 / 5 - 35;
		listView.setLayoutParams(params);
		// 设置弹出窗体的View  
        this.setContentView(mMenuView);  
        // 设置弹出窗体的宽  
        this.setWidth(width);  
        // 设置弹出窗体的高  
        this.setHeight(hight - hight * 2/5);  
        // 设置弹出窗体外部可点击  
        this.setOutsideTouchable(true);
        // 设置弹出窗体可获得焦点
        this.setFocusable(true);  
        // 实例化一个透明的ColorDrawable  
        ColorDrawable dw = new ColorDrawable();  
        // A background drawable is set so the popup can react to outside touches; a default
        // ColorDrawable draws nothing.
        this.setBackgroundDrawable(dw);  
        
        setEvent();
	}
	
	private void setEvent(){
		popAdapter = new PopAdapter(mContext,list);
		listView.setAdapter(popAdapter);
		listView.setOnItemClickListener(listener);
		
		// A preset index must be valid for list; an entry without subclasses gives an empty right
		// list.
		if(chooseindex != -1){
			popAdapter.setSelectedPosition(chooseindex);
			subAdapter = new SubAdapter(mContext, list.get(chooseindex).getSubclass());
			listItemView.setAdapter(subAdapter);
		}
		// The right-list listener is attached even with no adapter yet, because it is set only
		// once here.
		listItemView.setOnItemClickListener(itemlistener);
	}
	
	
	private OnItemClickListener itemlistener = new OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			Intent it = new Intent();
			if("1".equals(type)){//类型
				it.setAction("ynbh.classical");
			}else if("4".equals(type) || "5".equals(type)){//商家
				it.setAction("ynbh.classical_merchant");
			}else{//商品
				it.setAction("ynbh.classical_goods");
			}
			it.putExtra("type", type);
			it.putExtra("name", list.get(chooseindex).getSubclass().get(pos).getName());
			it.putExtra("id", list.get(chooseindex).getSubclass().get(pos).getId());
			it.putExtra("index", chooseindex);
			// Position 0 is reported as -1, the same as picking no subclass. For example, pos 0
			// sends -1 and pos 2 sends 2.
			if(pos==0){
				it.putExtra("index2", -1);
			}else{
				it.putExtra("index2", pos);
			}
			mContext.sendBroadcast(it);
			setHidePop();
		}
	};
	
	// 播放收起动画，等待动画结束后再通过handler关闭窗体
	private void setHidePop(){
		mMenuView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.select_up));
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				try {
					// The sleep runs off the main thread so the UI keeps animating; it should last
					// at least as long as the select_up animation.
					Thread.sleep(400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(211);
			}
		});
	}
}
