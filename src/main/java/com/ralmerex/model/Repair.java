/*
 * Holds one repair request for an order line, pairing the order's id, number and time with the
 * line id, the repair number, the product and the request time.
 */
package com.ralmerex.model;

//===================================================================================
//	Repair request of an order line
//===================================================================================
public class Repair{

	private int order_id;				//order id
	/**
	 * Both order_id and item_id are stored; the class does not check that the line belongs to that
	 * order.
	 */
	private int item_id;					//order line id
	/**
	 * ordersn and ordercreatetime are spelled differently from order_sn and create_time in Order,
	 * so copying between these classes needs an explicit mapping.
	 */
	private String ordersn;				//order number
	private String ordercreatetime;		//order time
	private String repair_bn;			//repair number
	private String product_sn;			//product code
	private String product_name;			//product name
	/**
	 * begin_time and ordercreatetime are separate strings; nothing here compares or orders them.
	 */
	private String begin_time;			//request time


	public int getOrder_id() {
		return order_id;
	}
	public void setOrder_id(int order_id) {
		this.order_id = order_id;
	}
	public int getItem_id() {
		return item_id;
	}
	public void setItem_id(int item_id) {
		this.item_id = item_id;
	}
	public String getOrdersn() {
		return ordersn;
	}
	public void setOrdersn(String ordersn) {
		this.ordersn = ordersn;
	}
	public String getOrdercreatetime() {
		return ordercreatetime;
	}
	public void setOrdercreatetime(String ordercreatetime) {
		this.ordercreatetime = ordercreatetime;
	}
	public String getRepair_bn() {
		return repair_bn;
	}
	public void setRepair_bn(String repair_bn) {
		this.repair_bn = repair_bn;
	}
	public String getProduct_sn() {
		return product_sn;
	}
	public void setProduct_sn(String product_sn) {
		this.product_sn = product_sn;
	}
	public String getProduct_name() {
		return product_name;
	}
	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}
	public String getBegin_time() {
		return begin_time;
	}
	public void setBegin_time(String begin_time) {
		this.begin_time = begin_time;
	}
}
