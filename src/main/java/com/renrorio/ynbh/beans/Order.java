/*
 * One class plays two roles: a shop-level order or cart entry, and an item line inside it. A
 * shop-level object uses the fields from id to create_time and holds its item lines in orderList.
 * Each line is itself an Order that uses the fields from infoId to comment. Which fields mean
 * anything depends on the role, so code must know which kind of object it has before reading them.
 */
package com.renrorio.ynbh.beans;

import java.util.ArrayList;

/**
 * 订单、购物车中的一家店，或其中的一件商品（orderList 的条目）
 */
public class Order {
	/**
	 * Identifies the shop's entry in the cart, separate from orderId, which identifies a submitted
	 * order.
	 */
	private String id;// 购物车中店铺的ID
	private String orderId;
	private String orderNum;// 订单号
	private String name;// 商家名称
	private String e_uid;// 商家ID
	/**
	 * Text amount, like every price and count in this class, so sums need parsing first.
	 */
	private String totalPrice;
	private String freight;// 运费
	private String nature;// 1 含实物（需运费）/ 2 服务
	/**
	 * These codes, like nature, used, state and comment, are Strings, so compare them with the
	 * texts "1" and "2", not with numbers.
	 */
	private String pay;// 1 已付款 / 2 未付款
	private String used;// 1 已使用 / 2 未使用
	private String state;// 提交结果：1 成功 / 2 失败
	private String remark;// 备注
	private String tel;
	private String create_time;// 秒级时间戳
	/**
	 * Self-referencing list: shop-level objects keep their item lines here, and each line uses the
	 * item fields below instead.
	 */
	private ArrayList<Order> orderList;// 商品
	/**
	 * infoId identifies the line within an order, while gid identifies the product, so gid is the
	 * one to use for opening the product itself.
	 */
	private String infoId;// 订单中商品条目的ID
	private String gid;// 商品ID
	private String goodsName;
	private String price;
	private String count;
	private String icon;
	/**
	 * Kept per item line, not per order, so a single order can hold both reviewed and unreviewed
	 * items.
	 */
	private String comment;// 1 已评论 / 2 待评论

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getE_uid() {
		return e_uid;
	}

	public void setE_uid(String e_uid) {
		this.e_uid = e_uid;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getFreight() {
		return freight;
	}

	public void setFreight(String freight) {
		this.freight = freight;
	}

	public String getNature() {
		return nature;
	}

	public void setNature(String nature) {
		this.nature = nature;
	}

	public String getPay() {
		return pay;
	}

	public void setPay(String pay) {
		this.pay = pay;
	}

	public String getUsed() {
		return used;
	}

	public void setUsed(String used) {
		this.used = used;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public ArrayList<Order> getOrderList() {
		return orderList;
	}

	public void setOrderList(ArrayList<Order> orderList) {
		this.orderList = orderList;
	}

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
