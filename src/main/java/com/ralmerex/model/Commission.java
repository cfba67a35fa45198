/*
 * Records one commission earned from an order: the order id and number, the buyer name, the amount
 * and the record time, all set and read without checks.
 */
package com.ralmerex.model;

//===================================================================================
//	Promotion commission record
//===================================================================================
public class Commission{

	private int order_id;				//order id
	private String order_sn;				//order number
	private String user_name;			//buyer
	/**
	 * A double, so adding many amounts can show binary rounding, e.g. 0.1 + 0.2 gives
	 * 0.30000000000000004.
	 */
	private double money;				//commission
	/**
	 * Kept as text, and no parsing or format check happens here.
	 */
	private String create_time;			//record time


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
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public double getMoney() {
		return money;
	}
	public void setMoney(double money) {
		this.money = money;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}
