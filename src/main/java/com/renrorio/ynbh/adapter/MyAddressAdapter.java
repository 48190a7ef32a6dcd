/*
 * Shows a user's saved addresses in a list view and lets each row be deleted or edited. The delete
 * button opens a confirmation dialog whose confirm action calls del, which queues an HTTP delete
 * request on the ThreadPoolManager pool. The background task writes its outcome into the shared
 * callback and position fields and then signals the handler. On the adapter's thread the handler
 * shows a toast, removes the row on success and re-enables the list view. The edit button opens
 * UpdateAddressActivity with the row's fields.
 */
package com.renrorio.ynbh.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrorio.ynbh.R;
import com.renrorio.ynbh.activity.UpdateAddressActivity;
import com.renrorio.ynbh.beans.Address;
import com.renrorio.ynbh.utils.HttpUtil;
import com.renrorio.ynbh.utils.SharePerfenceUtil;
import com.renrorio.ynbh.utils.ThreadPoolManager;
import com.renrorio.ynbh.utils.Utils;
import com.renrorio.ynbh.view.CustomProgressDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class MyAddressAdapter extends BaseAdapter {

	List<Address> addresslist;
	LayoutInflater inflater;
	/**
	 * Holder for the row currently being bound; getView reassigns it on every call, so it only has
	 * meaning inside that call.
	 */
	ViewHolder h = null;
	ListView listView;
	Context con;
	CustomProgressDialog progressDialog;
	String uid;
	 /**
	  * Set by the delete task to the index it sent to the server; the handler removes that index
	  * from addresslist on success.
	  */
	 int position;
	 /**
	  * Result string from Utils.analyCheck: "1" means deleted, "2" means refused, and anything
	  * else, null included, is reported as a network failure.
	  */
	 String callback;
	 JSONArray js =new JSONArray();

	public MyAddressAdapter(final Context con, List<Address> addresslist,
			ListView listView, String uid, String type,
			CustomProgressDialog progressDialog) {
		this.addresslist = addresslist;
		this.progressDialog = progressDialog;
		inflater = LayoutInflater.from(con);
		this.listView = listView;
		this.con = con;
		this.uid = uid;
	}

	@Override
	public int getCount() {
		return addresslist.size();
	}

	@Override
	public Object getItem(int position) {
		return addresslist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int pos, View view, ViewGroup parent) {

		if (view == null) {
			view = inflater.inflate(R.layout.myaddress_item, null);
			h = new ViewHolder();
			h.address_info = (TextView) view.findViewById(R.id.address_info);
			h.address_del = (ImageView) view.findViewById(R.id.address_del);
			h.address_select = (ImageView) view
					.findViewById(R.id.address_select);
			h.revise = (ImageView) view.findViewById(R.id.revise);
			view.setTag(h);
		} else {
			h = (ViewHolder) view.getTag();
		}
		// The row text is contact, phone, area and street joined by two spaces, so contact A, tel
		// 123, area B and street C give "A  123  B  C"; it is set only when the contact is
		// non-empty.
		if (addresslist.size() > 0) {
			if (addresslist.get(pos).getContact() != null
					&& !"".equals(addresslist.get(pos).getContact())) {
				h.address_info
						.setText(addresslist.get(pos).getContact()
								+ "  "
								+ addresslist.get(pos).getTel()
								+ "  " + addresslist.get(pos).getArea() + "  "
								+ addresslist.get(pos).getAddress());
			}
			// A def value of "1" marks the default address with the selected icon; any other
			// value, null included, gets the unselected icon.
			if ("1".equals(addresslist.get(pos).getDef())) {
				h.address_select.setImageResource(R.drawable.select_goods_btn);
			} else {
				h.address_select
						.setImageResource(R.drawable.unselect_goods_btn);
			}
		}

		// Listeners are reattached on every bind, so a recycled row's buttons act on its current
		// position and not on the one it was first built for.
		h.address_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				delAlertDialog(pos);
			}
		});
		h.revise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the row's fields to the edit screen under the keys name, tel, area, info
				// and id; info carries the street address.
				if (addresslist != null) {
					Intent it = new Intent();
					it.setClass(con, UpdateAddressActivity.class);
					it.putExtra("name", addresslist.get(pos).getContact());
					it.putExtra("tel", addresslist.get(pos).getTel());
					it.putExtra("area", addresslist.get(pos).getArea());
					it.putExtra("info", addresslist.get(pos).getAddress());
					it.putExtra("id", addresslist.get(pos).getId());
					con.startActivity(it);

				} else {
					showToast("亲！这网络好像不给力啊");
				}
			}
		});
		return view;
	}

	/**
	 * Alternative confirmation built from the del_dialog layout. Unlike delAlertDialog, it shows
	 * the progress dialog on confirm and does not disable the list view; the handler dismisses the
	 * progress dialog later.
	 */
	public void delDialog(final int pos) {
		final AlertDialog dialog = new AlertDialog.Builder(con).create();
		LayoutInflater inflater = (LayoutInflater) con
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.del_dialog, null);
		view.setMinimumHeight(200);
		view.setMinimumWidth(500);
		LinearLayout layout_cancl = (LinearLayout) view
				.findViewById(R.id.layout_cancl);
		LinearLayout layout_sure = (LinearLayout) view
				.findViewById(R.id.layout_sure);
		TextView show_hint = (TextView) view.findViewById(R.id.show_hint);
		show_hint.setText(con.getString(R.string.dia_address));
		dialog.setView(view);
		layout_cancl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		layout_sure.setOnClickListener(new View.OnClickListener() {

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
	 * 删除地址前的确认对话框
	 * @param pos 地址在列表中的位置
	 */
	public void delAlertDialog(final int pos) {
		AlertDialog.Builder builder=new AlertDialog.Builder(con);
		builder.setMessage(con.getString(R.string.dia_address));
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				del(pos);
				// The list view stays disabled until the handler has processed the delete result,
				// where it is enabled again.
				listView.setEnabled(false);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	private void del(final int pos) {
		// Clearing callback first keeps an earlier delete's result from being reported again when
		// this request yields none.
		callback = null;
		manager.addTask(new Runnable() {
			
			@Override
			public void run() {
					// An index past the end sends message 11 with callback still null, so the
					// handler reports a network failure and re-enables the list.
					if(addresslist==null||pos>addresslist.size()-1){
						handler.sendEmptyMessage(11);
						return;
					}
					
					if (!TextUtils.isEmpty(addresslist.get(pos).getId())) {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", con.getString(R.string.platform_id));
					pram.put("business_id", con.getString(R.string.business_id));
					pram.put("uid", SharePerfenceUtil.getUserInfo(con)
							.getId());
					pram.put("id", addresslist.get(pos).getId()+"");
					String res = httpUtil.doPost(
							con.getString(R.string.ip).concat(
									con.getString(R.string.deleteAddress_url)), pram);
					if (res != null) {
						try {
							// An empty or null response leaves callback null, which the handler
							// reports as the network error.
							if (!"".equals(res)) {
								callback = Utils.analyCheck(res);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// The index is recorded only on this path; the handler reads the callback and
					// position fields, not msg.obj.
					position = pos;
					Message msg = Message.obtain();
					msg.obj = callback;
					msg.what = 11;
					handler.sendMessage(msg);
				}else{
					// A row with an empty id is never sent to the server; the handler reports it
					// as a network failure.
					handler.sendEmptyMessage(11);
				}
				
			}
		});
		
	}

	/**
	 * Created without a Looper argument, so it handles messages on the thread that constructs the
	 * adapter; 11 is the only code it handles.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 11:
				if ("1".equals(callback)) {
					showToast(con.getString(R.string.del_succeed));
					// Removes the index recorded by the task, then redraws the list.
					addresslist.remove(position);
					notifyDataSetChanged();
				} else if ("2".equals(callback)) {
					showToast(con.getString(R.string.del_fial));
				} else {
					showToast("这网络真不给力");
				}
				listView.setEnabled(true);
				progressDialog.dismiss();
				break;
			}
		}
	};
	/**
	 * del passes its network work to this pool through addTask instead of running it in the click
	 * listener.
	 */
	ThreadPoolManager manager = ThreadPoolManager.getInstance();
	public void showToast(String content) {
		Toast.makeText(con, content, Toast.LENGTH_LONG).show();
	}

	class ViewHolder {
		TextView address_info;
		ImageView address_del, address_select, revise;
	}

}
