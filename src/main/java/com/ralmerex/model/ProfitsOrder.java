/*
 * Holds one order that earned a profit, with its id, number, amount, the profit and the order
 * time, as a plain holder.
 */
package com.ralmerex.model;

//===================================================================================
//	Order that brought a profit
//===================================================================================
public class ProfitsOrder{

	private int order_id;				//order id
	private String order_sn;				//order number
	private double order_amount;			//order amount
	/**
	 * profit is set on its own and not derived from order_amount, so an order of 100.0 may carry
	 * any profit value, including one above the amount.
	 */
	private double profit;				//profit
	private String create_time;			//order time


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
	public double getOrder_amount() {
		return order_amount;
	}
	public void setOrder_amount(double order_amount) {
		this.order_amount = order_amount;
	}
	public double getProfit() {
		return profit;
	}
	public void setProfit(double profit) {
		this.profit = profit;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}
