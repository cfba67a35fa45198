/*
 * Holds one notice tied to an order, with the order's id and number, the notice text and its time.
 */
package com.ralmerex.model;

//===================================================================================
//	Order notice
//===================================================================================
public class OrderTip{

	private int order_id;				//order id
	private String order_sn;				//order number
	private String msg;					//notice text
	/**
	 * Kept as a string; no date parsing or ordering by time happens in this class.
	 */
	private String create_time;			//notice time


	public int getOrder_id() {
		return order_id;
	}
	public void setOrder_id(int order_id) {
		this.order_id = order_id;
	}
	public String getOrder_sn() {
		return order_sn;
	}
	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}
