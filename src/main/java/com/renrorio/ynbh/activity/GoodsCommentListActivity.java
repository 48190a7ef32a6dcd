/*
 * Lists comments for one merchant or one goods item, chosen by the extra the launching intent
 * carries. getData sets type and the id, and fillData posts a request with them to the shared
 * thread pool. The parsed list is sent to the main thread as message 1000, which binds a
 * CommentListAdapter or shows a no-data toast. The reload button repeats the fetch when online;
 * offline it posts message 0, which closes the progress dialog after 500 ms.
 */
package com.renrorio.ynbh.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.renrorio.ynbh.R;
import com.renrorio.ynbh.adapter.CommentListAdapter;
import com.renrorio.ynbh.beans.Comment;
import com.renrorio.ynbh.utils.HttpUtil;
import com.renrorio.ynbh.utils.ThreadPoolManager;
import com.renrorio.ynbh.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 商品评论
 */
public class GoodsCommentListActivity extends StsActivity {
	
	ThreadPoolManager manager;
	//列表
	private ListView listView;
	private CommentListAdapter goodsCommentAdapter;
	//商品的评价列表
	private List<Comment> comments;
	private TextView title;//页面标题
	private ImageView backImage;
	
	RelativeLayout show_noNetwork;
	TextView update_data;//重新加载
	
	private String goods_id,merchant_id;
	/**
	 * Stays null when the intent carries neither extra.
	 */
	String type;//1->商家 2->商品

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager=ThreadPoolManager.getInstance();
		setContentView(R.layout.goods_comment_list);
		
		getData();
		init();
		
		// Only the online path opens the progress dialog here; offline, the no-network view waits
		// for the reload button.
		if(isNetworkConnected(getApplicationContext())){//有网络
			show_noNetwork.setVisibility(View.GONE);
			startProgressDialog();
			fillData();
		}else{
			show_noNetwork.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onResume() {
		JPushInterface.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}

	/**
	 * 获取ID
	 */
	private void getData(){
		// merchant_id is checked second, so if both extras are present, type ends up "1" and the
		// merchant's comments are requested.
		Intent it=getIntent();
		if(it.hasExtra("goods_id")){
			goods_id=it.getExtras().getString("goods_id");
			type="2";
		}

		if(it.hasExtra("merchant_id")){
			merchant_id=it.getExtras().getString("merchant_id");
			type="1";
		}
	}
	/**
	 * 初始化
	 */
	private void init(){
		title = (TextView) findViewById(R.id.page_title);
		backImage = (ImageView) findViewById(R.id.back_img_id);
		listView = (ListView) findViewById(R.id.goods_comment_listView);
		show_noNetwork=(RelativeLayout) findViewById(R.id.show_noNetwork);
		update_data=(TextView) findViewById(R.id.update_data);
		setEvent();
	}
	/**
	 * 页面事件及属性设置
	 */
	private void setEvent(){
		title.setText(getResources().getString(R.string.goods_comment));
		
		backImage.setVisibility(View.VISIBLE);
		backImage.setOnClickListener(backOnClickListener);
		update_data.setOnClickListener(updateOnClickListener);
	}
	
	private View.OnClickListener backOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			finish();
		}
	};
	//重新加载
	private View.OnClickListener updateOnClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
				startProgressDialog();
				// Online reload hides the no-network view and fetches again over the already-open
				// dialog.
				if(isNetworkConnected(getApplicationContext())){//有网络
					show_noNetwork.setVisibility(View.GONE);
					fillData();
				}else{
					show_noNetwork.setVisibility(View.VISIBLE);
					handler.sendEmptyMessage(0);
				}
		}
	};
	/**
	 * 数据填充
	 */
	private void fillData(){
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				HttpUtil httpUtil=new HttpUtil();
				Map<String ,String >pram=new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				// type_id is added only for type "1" or "2". With a null type, neither id is sent.
				pram.put("type", type);
				if("1".equals(type)){
					pram.put("type_id", merchant_id);
				}else if("2".equals(type)){
					pram.put("type_id", goods_id);
				}
				String res=httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.comment_list_url)), pram);
				// On a null or empty reply, or a JSON error, comments keeps its previous value,
				// which is null on the first load, so the handler shows the no-data toast.
				if(res!=null&&!"".equals(res)){
					try {
						comments=Utils.analyCommentList(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				Message msg=Message.obtain();
				msg.obj=comments;
				msg.what=1000;
				// Message 1000 moves the result to the main thread, where the list view may be
				// changed.
				handler.sendMessage(msg);
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager=null;
	}
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			
			case 1000://评论列表加载完成
				comments=(List<Comment>) msg.obj;
				// A null or empty list leaves the previous adapter in place and only shows a
				// toast.
				if(comments!=null&&comments.size()!=0){
					goodsCommentAdapter = new CommentListAdapter(GoodsCommentListActivity.this,comments);
					listView.setAdapter(goodsCommentAdapter);
				}else{
					showToast(getString(R.string.not_hint_data));
				}
				stopProgressDialog();
				break;
			
			case 0://延时关闭加载框
				// The TimerTask runs on the Timer's own thread; the Timer is cancelled after its
				// one run.
				Timer timer=new Timer();
				timer.schedule(new TimerTask() {
					@Override
						public void run() {
							stopProgressDialog();
							timer.cancel();
						}
					},500);
					break;
			}
		};
	};

}
