/*
 * Lists the goods of one order inside OrderAdapter's nested list, with one action button per goods
 * row. The order-level pay and used flags from the constructor choose the label first, and each
 * item's own pay, used and comment flags can then override it. When used is not "1", the button
 * asks to confirm receipt. confirmReceipt posts the order number on the shared pool, stores the
 * reply in the field res and messages the handler. On "1" the handler sets used to "1" and
 * redraws, so the same button then opens SendCommentActivity. The fields res and used are written
 * by one thread and read by another.
 */
package com.renrorio.ynbh.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrorio.afinal.FinalBitmap;
import com.renrorio.ynbh.R;
import com.renrorio.ynbh.activity.SendCommentActivity;
import com.renrorio.ynbh.beans.MakeOrder;
import com.renrorio.ynbh.beans.Order;
import com.renrorio.ynbh.utils.HttpUtil;
import com.renrorio.ynbh.utils.SharePerfenceUtil;
import com.renrorio.ynbh.utils.ThreadPoolManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderItemAdapter extends BaseAdapter {

	LayoutInflater inflater;
	List<Order> orderlist;
	ThreadPoolManager manager;
	/**
	 * res is written by the worker and read by the handler; used starts as the order's flag and
	 * becomes "1" after a confirmed receipt.
	 */
	String res, pay, used;
	int clickedPos;
	String oder_num = "";
	public List<MakeOrder> makeOrderlist = new ArrayList<MakeOrder>();
	Context con;

	/**
	 * Tests the res field, not msg.obj: "1" means confirmed, "0" means already confirmed, and
	 * anything else, including null, means failure.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 110:
				if ("1".equals(res)) {
					Toast.makeText(con, "确认成功", Toast.LENGTH_SHORT).show();
					// The order is now used, so the redraw offers "去评论".
					used = "1";
					notifyDataSetChanged();
				} else if ("0".equals(res)) {
					Toast.makeText(con, "您已经确认收货了", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(con, "确认失败", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The order number stored here, not each item's own number, is what confirmReceipt sends.
	 */
	public OrderItemAdapter(Context con, List<Order> orderlist, String pay,
			String used, String oder_num) {
		this.orderlist = orderlist;
		this.oder_num = oder_num;
		inflater = LayoutInflater.from(con);
		manager = ThreadPoolManager.getInstance();
		this.pay = pay;
		this.used = used;
		this.con = con;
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int pos, View conventview, ViewGroup parent) {
		ViewHolder h;
		if (conventview == null) {
			conventview = inflater.inflate(R.layout.myorder_no_item, null);
			h = new ViewHolder();
			h.goods_price = (TextView) conventview
					.findViewById(R.id.goods_price);
			h.goods_count = (TextView) conventview
					.findViewById(R.id.goods_count);
			h.goods_name = (TextView) conventview.findViewById(R.id.goods_name);
			h.go_comment = (TextView) conventview.findViewById(R.id.go_comment);
			h.goods_image_view_id = (ImageView) conventview
					.findViewById(R.id.goods_image_view_id);
			conventview.setTag(h);
		} else {
			h = (ViewHolder) conventview.getTag();
		}
		// 判断是否确认收货
		if ("1".equals(pay)) {
			// With the order paid, used "1" offers "去评论", and any other value offers "确认收货".
			if ("1".equals(used)) {
				h.go_comment.setText("去评论");
			} else {
				h.go_comment.setText("确认收货");
			}
			h.go_comment.setVisibility(View.VISIBLE);
		} else {
			h.go_comment.setVisibility(View.GONE);
		}
		if (orderlist != null && orderlist.size() != 0) {
			if (orderlist.get(pos).getGoodsName() != null
					&& !"".equals(orderlist.get(pos).getGoodsName())) {
				h.goods_name.setText(orderlist.get(pos).getGoodsName());
			}
			// An item whose own pay and used are both "1" is shown "去评论", unless its comment flag
			// is "1", which turns the button into an unclickable "已评论".
			if ("1".equals(orderlist.get(pos).getPay())
					&& "1".equals(orderlist.get(pos).getUsed())) {
				h.go_comment.setText("去评论");
				if ("1".equals(orderlist.get(pos).getUsed())) {
					if ("1".equals(orderlist.get(pos).getComment())) {
						h.go_comment.setText("已评论");
						h.go_comment.setClickable(false);
						h.go_comment.setVisibility(View.VISIBLE);
					} else {
						h.go_comment.setVisibility(View.VISIBLE);
					}
				} else {
					h.go_comment.setVisibility(View.VISIBLE);
				}
			}
			if (orderlist.get(pos).getCount() != null
					&& !"".equals(orderlist.get(pos).getCount())) {
				h.goods_count.setText("x" + orderlist.get(pos).getCount());
			}
			// A non-empty comment flag also sets the price, and a non-empty price below sets it
			// again.
			if (orderlist.get(pos).getComment() != null
					&& !"".equals(orderlist.get(pos).getComment())) {
				if ("1".equals(orderlist.get(pos).getComment())) {
					h.go_comment.setText("已评论");
					h.go_comment.setClickable(false);
					h.go_comment.setVisibility(View.VISIBLE);
				}
				h.goods_price.setText(orderlist.get(pos).getPrice());
			}
			if (orderlist.get(pos).getPrice() != null
					&& !"".equals(orderlist.get(pos).getPrice())) {
				h.goods_price.setText(orderlist.get(pos).getPrice());
			}

			// FinalBitmap loads the icon URL into the image view; a null or empty URL shows the
			// nopicture drawable.
			String imageUrl = orderlist.get(pos).getIcon();
			if (imageUrl != null && !"".equals(imageUrl)) {
				FinalBitmap.create(con).display(h.goods_image_view_id, imageUrl);
			} else {
				h.goods_image_view_id.setImageResource(R.drawable.nopicture);
			}
		}
		// Checked outside the list guard, so every bind ends here. Commented items keep "已评论" and
		// get no new listener; all other items get a fresh listener.
		if ("1".equals(orderlist.get(pos).getComment())) {
			h.go_comment.setText("已评论");
			h.go_comment.setClickable(false);
			h.go_comment.setVisibility(View.VISIBLE);
		} else {
			h.go_comment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the field used at click time, so after a confirmed receipt the same
					// button opens the comment screen with gid and infoId.
					if ("1".equals(used)) {
						Intent it = new Intent();
						it.putExtra("gid", orderlist.get(pos).getGid());
						it.putExtra("infoId", orderlist.get(pos).getInfoId());
						it.setClass(con, SendCommentActivity.class);
						con.startActivity(it);
					} else {
						confirmReceiptAlertDialog(pos);
					}

				}
			});
		}
		return conventview;
	}

	/**
	 * The positive button starts confirmReceipt for this row; the negative button only closes the
	 * prompt.
	 */
	public void confirmReceiptAlertDialog(final int pos) {
		AlertDialog.Builder builder = new AlertDialog.Builder(con);
		builder.setMessage(con.getString(R.string.dia_Confirmreceipt));
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				confirmReceipt(pos);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Posts platform_id, the stored user id and the order-level number to ip + Confirmreceipt_url.
	 * pos is used only for logging and clickedPos, so a confirmation applies to the whole order.
	 */
	private void confirmReceipt(final int pos) {
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id",
						con.getString(R.string.platform_id));
				pram.put("uid", SharePerfenceUtil
						.getUserInfo(con).getId());
				pram.put("orderNum", oder_num);
				Log.d("msg", "orderNum=====>"+orderlist.get(pos).getOrderNum());
				res = httpUtil.doPost(
						con.getString(R.string.ip)
								.concat(con.getString(R.string.Confirmreceipt_url)),
						pram);
				Log.i("msg", "x=====>" + res);

				clickedPos = pos;
				Message msg = Message.obtain();
				msg.obj = res;
				msg.what = 110;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Cached per inflated row as its tag.
	 */
	class ViewHolder {
		TextView goods_name, goods_price, go_comment, goods_class, goods_count;
		ImageView goods_image_view_id;
	}
}
