/*
 * Builds an Alipay payment request from a PayBean's order number, name and total price. It runs
 * the blocking PayTask on the shared thread pool and posts the raw result string back to a
 * main-looper Handler. The handler reads the resultStatus code out of that string and shows one of
 * three toasts. The Activity given to the constructor is used both by PayTask and for the toasts.
 */
package com.renrorio.ynbh.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.renrorio.ynbh.R;
import com.renrorio.ynbh.beans.PayBean;

/**
 * 支付宝支付：由订单的名称、总价和订单号组成支付请求，在后台线程调用支付宝，结果回到主线程提示用户。
 */
public class PayUtil {
	private static final int SDK_PAY_FLAG = 1;
	Activity activity;
	PayBean payBean;

	/**
	 * Bound to the main looper, so the toasts are shown on the UI thread even though the message
	 * is sent from a pool thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SDK_PAY_FLAG) {
				// 9000 已支付，8000 处理中（以支付宝的结果为准），其余都是未支付
				String status = getResultStatus((String) msg.obj);
				if ("9000".equals(status)) {
					toast("支付成功");
				} else if ("8000".equals(status)) {
					toast(activity.getString(R.string.processing));
				} else {
					toast("支付未完成");
				}
			}
		}
	};

	public PayUtil(Activity activity, PayBean payBean) {
		this.activity = activity;
		this.payBean = payBean;
	}

	public void zhiFuBaoPay() {
		final String orderInfo = getOrderInfo();
		// 支付宝的调用会阻塞，不能放在主线程
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				String result = new PayTask(activity).pay(orderInfo);
				// The result string travels in msg.obj and is tagged SDK_PAY_FLAG so that
				// handleMessage picks it out.
				handler.obtainMessage(SDK_PAY_FLAG, result).sendToTarget();
			}
		});
	}

	private String getOrderInfo() {
		// Each field is key="value" and fields are joined with &; the order name is sent as both
		// subject and body.
		String orderInfo = "service=\"mobile.securitypay.pay\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&out_trade_no=\"" + payBean.getOrderNum() + "\"";
		orderInfo += "&subject=\"" + payBean.getName() + "\"";
		orderInfo += "&body=\"" + payBean.getName() + "\"";
		orderInfo += "&total_fee=\"" + payBean.getTotalPrice() + "\"";
		return orderInfo;
	}

	/** resultStatus={9000};memo={...};result={...} 中的 9000 */
	private static String getResultStatus(String result) {
		if (result == null) {
			return null;
		}
		// Example: "resultStatus={9000};memo={...};result={...}" splits on ';', the first part
		// matches, and the text between its braces gives "9000".
		for (String part : result.split(";")) {
			if (part.startsWith("resultStatus={") && part.endsWith("}")) {
				return part.substring("resultStatus={".length(), part.length() - 1);
			}
		}
		return null;
	}

	private void toast(String msg) {
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}
}
