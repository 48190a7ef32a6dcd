/*
 * Stand-in for the Alipay payment SDK (com.alipay.sdk.app.PayTask). The real task shows Alipay's
 * cashier, the user pays or leaves, and it returns
 * resultStatus={code};memo={text};result={order info and outcome}. Here no money can move, so a
 * well-formed order is answered unpaid (6001, the user left the cashier); only a test's own call to
 * setPaidForTest makes it answer paid (9000). An order without number, subject or a positive total is
 * refused (4001) as the real cashier does.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
	private static volatile boolean paid;

	/**
	 * The activity is ignored, so nothing is shown over it, unlike the real task, which shows its
	 * cashier there.
	 */
	public PayTask(Activity activity) {
	}

	/** Tests only: whether later payments answer paid. */
	public static void setPaidForTest(boolean answerPaid) {
		paid = answerPaid;
	}

	/** Blocks like the real cashier, so callers run it off the main thread. */
	public String pay(String orderInfo) {
		Map<String, String> order = parse(orderInfo);
		String tradeNo = order.get("out_trade_no");
		String subject = order.get("subject");
		double total;
		try {
			total = Double.parseDouble(order.get("total_fee"));
		} catch (RuntimeException e) {
			total = 0;
		}
		if (tradeNo == null || tradeNo.equals("") || subject == null || subject.equals("")
				|| !(total > 0)) {
			return "resultStatus={4001};memo={订单参数错误};result={}";
		}
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}

	/** key="value"&key="value"... as the app builds it. */
	private static Map<String, String> parse(String orderInfo) {
		Map<String, String> map = new HashMap<String, String>();
		if (orderInfo == null) {
			return map;
		}
		for (String pair : orderInfo.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq), pair.substring(eq + 1).replace("\"", ""));
			}
		}
		return map;
	}
}
