/*
 * Data holder for one money transaction of the account: record id, record type code, amount,
 * description and the record time as text, with plain getters and setters.
 */
package com.ralmerex.model;

//===================================================================================
//	Money transaction of the account
//===================================================================================
public class Transaction{

	private int mlog_id;					//record id
	/**
	 * A bare int code; its values are not defined in this class.
	 */
	private int ctype;					//record type
	/**
	 * Stored as a double, so amounts carry binary rounding; for example, 0.1 + 0.2 is not exactly
	 * 0.3.
	 */
	private double money;				//amount
	private String intro;				//description
	private String create_time;			//record time


	public int getMlog_id() {
		return mlog_id;
	}
	public void setMlog_id(int mlog_id) {
		this.mlog_id = mlog_id;
	}
	public int getCtype() {
		return ctype;
	}
	public void setCtype(int ctype) {
		this.ctype = ctype;
	}
	public double getMoney() {
		return money;
	}
	public void setMoney(double money) {
		this.money = money;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}
