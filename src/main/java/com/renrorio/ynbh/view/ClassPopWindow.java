/*
 * Shows a two-level category picker as a popup: the left list holds the entries of list and the
 * right list shows the subclasses of the chosen entry. Tapping an entry that has subclasses fills
 * the right list. Tapping one without subclasses, or tapping a subclass, broadcasts the choice and
 * closes the popup. The selected entry is kept in chooseindex and copied to the static
 * Constant.chooseindex. Closing starts the select_up animation and waits 400 ms on a pool thread;
 * the handler then broadcasts ynbh.dis_classpop with the type and dismisses.
 */
package com.renrorio.ynbh.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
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

/**
 * 商品分类弹出框
 *
 */
public class ClassPopWindow extends PopupWindow {
	
	/**
	 * Holds the full screen height, not the window height; init derives the window size from it.
	 */
	private int hight; // 窗口高度
	private int width; // 屏幕宽度
	private View mMenuView;
	private ListView listView;
	private ListView listItemView;
	private List<ClassBeans> list;
	private Context mContext;
	private PopAdapter popAdapter;
	private SubAdapter subAdapter;
	String type;					//类型
	/**
	 * Index into list of the entry whose subclasses are shown; -1 means none yet.
	 */
	int chooseindex = -1;

	View.OnClickListener hideListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			setHidePop();
		}
	};
	/**
	 * 关闭弹出框
	 */
	@SuppressWarnings("deprecation")
	private void setHidePop() {
		mMenuView.startAnimation(AnimationUtils.loadAnimation(mContext , R.anim.select_up));
		manager.addTask(new Runnable() {
			public void run() {
				try {
					Thread.sleep(400L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(211);
			}
		});
	}
	
	/**
	 * Bound to the Looper of the thread that creates the popup, so dismiss runs there rather than
	 * on the pool thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {	
			case 211: // 关闭弹出框
				Intent it = new Intent();
				it.setAction("ynbh.dis_classpop");
				it.putExtra("type", type);
				mContext.sendBroadcast(it);
				ClassPopWindow.this.dismiss();
				break;

			default:
				break;
			}
		}
	};
	//线程池管理器
	private ThreadPoolManager manager = ThreadPoolManager.getInstance();
	
	public ClassPopWindow(Context context, List<ClassBeans> list, String type,int chooseindex) {
		super(context);
		this.mContext = context;
		this.list = list;
		this.type = type;
		this.chooseindex = chooseindex;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// 配置窗体宽度和高度
		width = wm.getDefaultDisplay().getWidth();
		hight = wm.getDefaultDisplay().getHeight();
		mMenuView = inflater.inflate(R.layout.subclass_popwindow, null);
		mMenuView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.select_down));
		listView = (ListView) mMenuView.findViewById(R.id.list_id);
		hidePop = (RelativeLayout) mMenuView.findViewById(R.id.hidePop);
		hidePop.setOnClickListener(hideListener);
		listItemView = (ListView) mMenuView.findViewById(R.id.item_list_id);
		init();
	}
	
	/**
	 * 初始化窗口
	 */
	private void init() {
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Integer maths with the multiplication first. For a 1920 px screen, 1920*2/5 = 768, so
		// the window is 1152 px tall and the left list 1117 px, which is 35 px shorter than the
		// window.
		params.height = hight-hight*2/5-35;
		listView.setLayoutParams(params);
		setContentView(mMenuView);
		setWidth(width);
		setHeight((hight-hight*2/5));
		setOutsideTouchable(true);
		//设置弹出窗体可点击
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(); 
		setBackgroundDrawable(dw);
		setEvent();
	}
	
	/**
	 * 设置事件
	 */
	private void setEvent() {
		popAdapter = new PopAdapter(mContext, list);
		listView.setAdapter(popAdapter);
		listView.setOnItemClickListener(listener);
		// When chooseindex is not -1, it must index list. That entry's subclass list is shown
		// right away; an entry without subclasses gives an empty list.
		if(chooseindex != -1){
			popAdapter.setSelectedPosition(chooseindex);
			subAdapter = new SubAdapter(mContext,list.get(chooseindex).getSubclass());
			listItemView.setAdapter(subAdapter);
		}
		listItemView.setOnItemClickListener(itemlistener);
	}
	
	
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			
			listItemView.setVisibility(View.VISIBLE);
			popAdapter.setSelectedPosition(pos);
			// Invalidating makes the left list redraw its rows with the new selected position.
			popAdapter.notifyDataSetInvalidated();
			chooseindex = pos;
			//赋值给CONSTANT
			Constant.chooseindex = pos;
			// A null subclass list marks a leaf entry, which is reported at once with index2 -1. A
			// non-null list, even an empty one, only replaces the right list.
			if (list.get(pos).getSubclass() != null) {
				subAdapter = new SubAdapter(mContext, list.get(pos).getSubclass());
				listItemView.setAdapter(subAdapter);
			} else {
				Intent it = new Intent();
				// Type "1", types "4" and "5", and any other type, including null, each map to one
				// of three actions; the subclass listener uses the same mapping.
				if ("1".equals(type))
					it.setAction("ynbh.classical");
				else if("4".equals(type)||"5".equals(type))  		//商家筛选
					it.setAction("ynbh.classical_merchant");
				else
					it.setAction("ynbh.classical_goods");
				it.putExtra("type", type);
				it.putExtra("name", list.get(pos).getName());
				it.putExtra("id", list.get(pos).getId());
				it.putExtra("index", chooseindex);
				it.putExtra("index2", -1);
				mContext.sendBroadcast(it);
				
				setHidePop();
			}
		}
	};
	private AdapterView.OnItemClickListener itemlistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {

			Intent it = new Intent();
			if ("1".equals(type))
				it.setAction("ynbh.classical");
			else if("4".equals(type)||"5".equals(type))			//商家筛选
				it.setAction("ynbh.classical_merchant");
			else
				it.setAction("ynbh.classical_goods");
			it.putExtra("type", type);	
			// chooseindex is set by the time this runs: the right list only gets an adapter once
			// an entry has been chosen, either by the constructor or by the left listener.
			it.putExtra("name", list.get(chooseindex).getSubclass().get(pos).getName());
			it.putExtra("id", list.get(chooseindex).getSubclass().get(pos).getId());
			it.putExtra("index", chooseindex);
			if(pos == 0)
				it.putExtra("index2", -1);										//二级分类选中全部
			else
				it.putExtra("index2", (pos));
			mContext.sendBroadcast(it);
			
			setHidePop();
		}
	};
	private RelativeLayout hidePop;
}
