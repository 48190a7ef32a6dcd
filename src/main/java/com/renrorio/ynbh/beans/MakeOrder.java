package com.renrorio.ynbh.beans;

/**
 * 提交订单的一条商品（OrderItemAdapter 只声明其列表，未读写任何字段）
 */
public class MakeOrder {
}
