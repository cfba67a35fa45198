/*
 * Holds the sales figures of one staff member: user id, real name, order count and total order
 * amount.
 */
package com.ralmerex.model;

//===================================================================================
//	Sales figures of a staff member
//===================================================================================
public class EmployeeAchivement{

	private int user_id;					//staff user id
	private String realname;				//real name
	private int order_count;				//orders
	/**
	 * A double next to an int count, and no relation between the two is enforced; an average such
	 * as 300.0 / 4 = 75.0 must be worked out by the caller.
	 */
	private double order_amount;			//order amount


	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	public String getRealname() {
		return realname;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public int getOrder_count() {
		return order_count;
	}
	public void setOrder_count(int order_count) {
		this.order_count = order_count;
	}
	public double getOrder_amount() {
		return order_amount;
	}
	public void setOrder_amount(double order_amount) {
		this.order_amount = order_amount;
	}
}
