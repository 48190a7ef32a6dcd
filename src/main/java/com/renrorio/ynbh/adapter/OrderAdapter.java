/*
 * Shows the user's orders, one row per order, with its name, total, order number, freight and pay
 * state. Each row holds a nested CusGroupListView fed by a new OrderItemAdapter, and its height is
 * fixed by measuring every child row. Tapping the delete icon opens a confirm dialog, and
 * confirming runs del on the ThreadPoolManager pool. The worker passes the parsed result and the
 * row index to the handler, which removes the order and redraws on "1". The pay button builds a
 * PayBean for PayUtil, and tapping any goods row opens OrderInfoActivity for the whole order. The
 * fields h and adapter hold whatever the latest getView set, and setListViewHeight reads them.
 */
package com.renrorio.ynbh.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrorio.ynbh.R;
import com.renrorio.ynbh.activity.OrderInfoActivity;
import com.renrorio.ynbh.beans.Order;
import com.renrorio.ynbh.beans.PayBean;
import com.renrorio.ynbh.utils.HttpUtil;
import com.renrorio.ynbh.utils.PayUtil;
import com.renrorio.ynbh.utils.SharePerfenceUtil;
import com.renrorio.ynbh.utils.ThreadPoolManager;
import com.renrorio.ynbh.utils.Utils;
import com.renrorio.ynbh.view.CusGroupListView;
import com.renrorio.ynbh.view.CustomProgressDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 我的订单
 */
public class OrderAdapter extends BaseAdapter {
	/**
	 * Shared by every getView call, so after a bind it holds the holder of the row just bound;
	 * setListViewHeight relies on that.
	 */
	ViewHold h = null;
	OrderItemAdapter adapter;
	List<Order> list;
	Activity context;
	/**
	 * Reassigned only when a new row is inflated, so they point at the views of the most recently
	 * inflated row, not the row being bound.
	 */
	TextView order_time_ymd, order_time_hm;
	TextView order_time_text, pay_time_text, pay_time_ymd, pay_time_hm;

	// 选中的位置
	int pos = -1;
	CustomProgressDialog progressDialog;

	/**
	 * Handler() binds to the looper of the thread that builds the adapter, so list changes and
	 * toasts from the worker run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11:
				// The worker sends its own request's callback in obj and position in arg1; a
				// callback other than "1" or "2" shows nothing.
				if ("1".equals(msg.obj)) {
					showToast(context.getString(R.string.del_succeed));
					list.remove(msg.arg1);
					notifyDataSetChanged();
				} else if ("2".equals(msg.obj)) {
					showToast(context.getString(R.string.del_fial));
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * One shared pool instance; each delete request is queued on it as a separate task.
	 */
	ThreadPoolManager manager = ThreadPoolManager.getInstance();

	/**
	 * Keeps the given List itself, so removals made after a delete also change the caller's list.
	 */
	@SuppressWarnings("deprecation")
	public OrderAdapter(Activity context, CustomProgressDialog progressDialog,
			List<Order> list) {
		this.context = context;
		this.progressDialog = progressDialog;
		this.list = list;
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
	 * Stores the position and asks the list to redraw every visible row.
	 */
	public void changeSelectedPosition(int pos) {
		this.pos = pos;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell orders apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A holder is built only for a freshly inflated view and kept as its tag; recycled views
		// reuse it.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_order, null);
			h = new ViewHold();
			order_time_ymd = (TextView) convertView
					.findViewById(R.id.order_time_ymd);
			order_time_hm = (TextView) convertView
					.findViewById(R.id.order_time_hm);
			pay_time_text = (TextView) convertView
					.findViewById(R.id.pay_time_text);
			pay_time_ymd = (TextView) convertView
					.findViewById(R.id.pay_time_ymd);
			pay_time_hm = (TextView) convertView.findViewById(R.id.pay_time_hm);
			h.item_name = (TextView) convertView.findViewById(R.id.item_name);
			h.totalPrice = (TextView) convertView
					.findViewById(R.id.totalPrice);
			h.order_deleted = (ImageView) convertView
					.findViewById(R.id.order_deleted);
			h.listView = (CusGroupListView) convertView
					.findViewById(R.id.order_listView);
			h.text_pay = (TextView) convertView.findViewById(R.id.text_pay);
			h.order_number = (TextView) convertView
					.findViewById(R.id.order_number);
			h.show_postage = (TextView) convertView
					.findViewById(R.id.show_postage);
			h.pay = (LinearLayout) convertView.findViewById(R.id.pay);
			convertView.setTag(h);
		} else {
			h = (ViewHold) convertView.getTag();
		}
		if (list != null && list.size() != 0) {
			// The literal text "null" is treated like a missing name, so the row shows an empty
			// name instead.
			if (list.get(position).getName() != null
					&& !"null".equals(list.get(position).getName())) {
				h.item_name.setText(list.get(position).getName());
			} else {
				h.item_name.setText("");
			}
			// A null or empty total leaves the TextView's current text as it is.
			if (list.get(position).getTotalPrice() != null
					&& !"".equals(list.get(position).getTotalPrice())) {
				h.totalPrice.setText(list.get(position).getTotalPrice());
			}
			if (list.get(position).getOrderNum() != null
					&& !"".equals(list.get(position).getOrderNum())) {
				h.order_number.setText("订单号:"
						+ list.get(position).getOrderNum());
			}
			if (list.get(position).getNature() != null
					&& !"".equals(list.get(position).getNature())) {
				// Nature "1" shows the freight unless it is "0" or "0.00", e.g. freight "5.00"
				// gives "(运费: ￥5.00)"; any other non-empty nature hides it, and a null or empty
				// nature leaves visibility unchanged.
				if ("1".equals(list.get(position).getNature())) {
					h.show_postage.setVisibility(View.VISIBLE);
					if ("0.00".equals(list.get(position).getFreight())
							|| "0".equals(list.get(position).getFreight())) {
						h.show_postage.setVisibility(View.GONE);
					} else {
						h.show_postage.setText("(运费: ￥"
								+ list.get(position).getFreight() + ")");
					}

				} else {
					h.show_postage.setVisibility(View.GONE);
				}
			}
			if (list.get(position).getPay() != null
					&& !"".equals(list.get(position).getPay())) {
				// Pay "1" hides this row's pay-time fields and the pay button; any other non-empty
				// value shows the button again (the row may be recycled) and relabels it "去支付".
				if ("1".equals(list.get(position).getPay())) {
					convertView.findViewById(R.id.pay_time_text).setVisibility(View.GONE);
					convertView.findViewById(R.id.pay_time_ymd).setVisibility(View.GONE);
					convertView.findViewById(R.id.pay_time_hm).setVisibility(View.GONE);
					h.pay.setVisibility(View.GONE);
				} else {
					h.pay.setVisibility(View.VISIBLE);
					h.text_pay.setText("去支付");
				}
			}
		}
		// A new child adapter is built for every bind, carrying this order's pay, used and order
		// number; the height is measured from it once it is set.
		adapter = new OrderItemAdapter(context, list.get(position)
				.getOrderList(), list.get(position).getPay(), list
				.get(position).getUsed(), list.get(position).getOrderNum());
		h.listView.setAdapter(adapter);
		// Must follow setAdapter, because it measures through the fields adapter and h that were
		// just assigned.
		setListViewHeight();
		// Listeners are set again on every bind, so each one captures the position of the order
		// now shown in this row.
		h.order_deleted.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				delAlertDialog(position);
			}
		});

		h.pay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A PayBean is built only when name, total and order number all differ from "";
				// otherwise the order_wrong toast is shown.
				if (!"".equals(list.get(position).getName())
						&& !"".equals(list.get(position).getTotalPrice())
						&& !"".equals(list.get(position).getOrderNum())) {
					PayBean payBean = new PayBean(list.get(position).getName(),
							list.get(position).getTotalPrice(), list.get(
									position).getOrderNum());
					new PayUtil(context, payBean).zhiFuBaoPay();
				} else {
					showToast(context.getString(R.string.order_wrong));
				}
			}
		});
		// 子条目的点击事件，跳转到订单详情
		h.listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pontion, long id) {
				// The tapped child's index is ignored; every goods row opens the details of its
				// parent order by orderId.
				Intent intent = new Intent(context, OrderInfoActivity.class);
				intent.putExtra("orderId", list.get(position).getOrderId());
				context.startActivity(intent);

				Log.i("wowo", "orderId" + list.get(position).getOrderId());
			}
		});
		return convertView;
	}

	/**
	 * Sums each child's height measured with unspecified size, then adds one divider between each
	 * pair of rows and 3 px. For example, three 100 px rows with a 2 px divider give 300 + 2×2 + 3
	 * = 307.
	 */
	public void setListViewHeight() {
		if (adapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < adapter.getCount(); i++) {
				View listItem = adapter.getView(i, null, h.listView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = h.listView.getLayoutParams();
			params.height = totalHeight
					+ (h.listView.getDividerHeight() * (adapter.getCount() - 1))
					+ 3;
			h.listView.setLayoutParams(params);
		}
	}

	@SuppressLint("InflateParams")
	public void delDialog(final int pos) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.del_dialog, null);
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setCanceledOnTouchOutside(false);
		LinearLayout layout_cancl = (LinearLayout) view
				.findViewById(R.id.layout_cancl);
		LinearLayout layout_sure = (LinearLayout) view
				.findViewById(R.id.layout_sure);
		TextView show_hint = (TextView) view.findViewById(R.id.show_hint);
		show_hint.setText(context.getString(R.string.dia_order));
		dialog.setContentView(view);

		layout_cancl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		layout_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				del(pos);
				progressDialog.show();
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * Prompt used by the delete icon: the positive button starts del for this position, and the
	 * negative button only closes the prompt.
	 */
	public void delAlertDialog(final int pos) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getString(R.string.dia_order));
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				del(pos);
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
	 * Runs on the pool thread and reads list.get(pos) there. It posts platform_id and business_id
	 * from resources, the stored user id and the order number to ip + deleteOrder_url. An empty
	 * list skips the request and shows the network toast instead.
	 */
	private void del(final int pos) {
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				if (list.size() > 0) {
					String callback = null;// 本次请求的结果，每次删除各有一份
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id",
							context.getString(R.string.platform_id));
					pram.put("business_id",
							context.getString(R.string.business_id));
					pram.put("uid", SharePerfenceUtil.getUserInfo(context)
							.getId());
					pram.put("orderNum", list.get(pos).getOrderNum() + "");
					String res = httpUtil.doPost(
							context.getString(R.string.ip).concat(
									context.getString(R.string.deleteOrder_url)),
							pram);
					Log.i("wowo", "x" + res);
					// On a null or empty response, or a JSON error, callback stays null.
					if (res != null && !"".equals(res)) {
						try {
							// The parsed value is what the handler tests: "1" means deleted, "2"
							// means failed.
							callback = Utils.analyCheck(res);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg = Message.obtain();
					msg.obj = callback;
					// Sent with the message so the handler removes this index.
					msg.arg1 = pos;
					msg.what = 11;
					handler.sendMessage(msg);
				} else {
					// The toast is handed to the main thread through the handler.
					handler.post(new Runnable() {
						@Override
						public void run() {
							showToast("亲！这网络好像不给力啊");
						}
					});
				}
			}
		});
	}

	/**
	 * Toasts must be shown on a looper thread, which is why del hands its toast to the handler.
	 */
	public void showToast(String content) {
		Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
	}

	/**
	 * View lookups cached as each row's tag, so findViewById runs once per inflated row.
	 */
	class ViewHold {
		TextView item_name, totalPrice, text_pay;
		ImageView order_deleted, all_order_select;
		CusGroupListView listView;
		TextView order_number, show_postage;
		LinearLayout pay;
	}

}
