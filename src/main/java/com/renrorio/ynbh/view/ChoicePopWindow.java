/*
 * Shows the entries of a ClassBeans list in a full-width drop-down popup whose height is measured
 * from its rows, and reports the tapped row by broadcast. The constructor builds everything
 * through initpopwindow. A row tap or a tap on the hidePop area both go through setHidePop, which
 * starts the closing animation, waits on a pool thread, then messages the handler. The handler
 * broadcasts ynbh.dis_choicepop with the type and dismisses the popup.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.renrorio.ynbh.R;
import com.renrorio.ynbh.adapter.ClassListAdapter;
import com.renrorio.ynbh.beans.ClassBeans;
import com.renrorio.ynbh.utils.ThreadPoolManager;

import java.util.List;

public class ChoicePopWindow extends PopupWindow {
	private View mMenuView;
	PopupWindow popupWindow;
	ImageView close_ivid;
	public ImageView btn_share_cancel_id;
	private ListView listView;
	List<ClassBeans> list;
	String type;					//类型
	Context activity;
	ClassListAdapter adapter;
	/**
	 * Row to highlight when the window opens; -1 highlights none.
	 */
	int chooseindex = -1;
	private int width; // 屏幕宽度
	private int hight; // 窗口高度
	/**
	 * Created with the no-argument constructor, so handleMessage runs on the Looper of the thread
	 * that builds the popup; 211 is the only message it acts on.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {	
			case 211: // 关闭弹出框
				Intent it = new Intent();
				it.setAction("ynbh.dis_choicepop");
				it.putExtra("type", type);
				activity.sendBroadcast(it);
				ChoicePopWindow.this.dismiss();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Type "3" selects a different broadcast action. Both "id" and "index" carry the row position,
	 * and "name" comes from the same entry, so position must index list.
	 */
	AdapterView.OnItemClickListener listViewSelect = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent it = new Intent();
			if ("3".equals(type)) {
				it.setAction("ynbh.Choice_merchant");
			} else {
				it.setAction("ynbh.Choice");
			}
			it.putExtra("type", type);
			it.putExtra("id", position);
			it.putExtra("name", list.get(position).getName());
			it.putExtra("index", position);
			activity.sendBroadcast(it);
			setHidePop();
		}
	};
	View.OnClickListener hideListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			setHidePop();
		}
	};
	//线程池管理器
	private ThreadPoolManager manager = ThreadPoolManager.getInstance();

	/**
	 * list, type, activity and chooseindex are stored before initpopwindow runs because it reads
	 * all of them.
	 */
	public ChoicePopWindow(Context act, List<ClassBeans> list, String type,int chooseindex) {
		super(act);
		this.list = list;
		this.type = type;
		this.activity = act;
		this.chooseindex = chooseindex;
		initpopwindow();
	}

	private void initpopwindow() {
		LayoutInflater inflater = LayoutInflater.from(activity);
		WindowManager wm = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);
		mMenuView = inflater.inflate(R.layout.popup_class, null);
		mMenuView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.select_down));
		listView = (ListView) mMenuView.findViewById(R.id.list_class);
		hidePop = (RelativeLayout)mMenuView.findViewById(R.id.hidePop);
		listView.setOnItemClickListener(listViewSelect);
		hidePop.setOnClickListener(hideListener);
		adapter = new ClassListAdapter(activity, list);
		listView.setAdapter(adapter);
		// chooseindex is passed straight to the adapter; an index that matches no row highlights
		// nothing.
		if(chooseindex != -1)
			adapter.changeSelectedPosition(chooseindex);
		
		// 弹出窗体的宽为屏幕宽度
		width = wm.getDefaultDisplay().getWidth();
		//高度为内容的高度
		setListViewHeight();
		setContentView(mMenuView);
		setWidth(width);
		setHeight(hight+40); //内容高度加上间隔
		// 设置弹出窗体可点击
		setOutsideTouchable(false);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable();
		setBackgroundDrawable(dw);
	}
	
	//计算listview高度
		public void setListViewHeight() {
			// Each row comes from a fresh getView call and is measured with unspecified bounds.
			// One divider is counted between each pair of rows, plus 3 px. For example, three 100
			// px rows with 2 px dividers give 2*2+300+3 = 307, and initpopwindow then sets a
			// window height of 347. With no rows the result is 3 minus the divider height.
			if (adapter != null) {
				// 计算Listview的总高度
				int totalHeight = 0;
				for (int i = 0; i < adapter.getCount(); i++) {
					View listItem = adapter.getView(i, null, listView);
					listItem.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}

				hight = (listView.getDividerHeight() * (adapter.getCount() - 1) + totalHeight) + 3;

			}
		}
		private RelativeLayout hidePop;

		/**
		 * 关闭弹出框
		 */
		@SuppressWarnings("deprecation")
		private void setHidePop() {
			mMenuView.startAnimation(AnimationUtils.loadAnimation(activity , R.anim.select_up));
			manager.addTask(new Runnable() {
				public void run() {
					try {
						// The 400 ms pause runs off the UI thread and gives the select_up
						// animation time to play before the handler dismisses the window.
						Thread.sleep(400L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(211);
				}
			});
		}
}
