/*
 * Immutable payment request: the constructor sets all three fields and there are no setters, so a
 * different amount needs a new object.
 */
package com.renrorio.ynbh.beans;

/**
 * 一笔待支付的订单：订单名称（商家名称）、金额、订单号
 */
public class PayBean {
	private String name;
	private String totalPrice;
	private String orderNum;

	public PayBean(String name, String totalPrice, String orderNum) {
		this.name = name;
		this.totalPrice = totalPrice;
		this.orderNum = orderNum;
	}

	public String getName() {
		return name;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public String getOrderNum() {
		return orderNum;
	}
}
