/*
 * Data holder for one money record: its money in and money out, the balance after it, and the id,
 * type code, description and time text. It has getters and setters only.
 */
package com.ralmerex.model;

//===================================================================================
//	Money record of the account
//===================================================================================
public class TransactionDetail{

	private int mlog_id;					//record id
	private int ctype;					//record type
	/**
	 * Unlike Transaction.money, this is the balance after the record, not the amount moved. The
	 * amount moved is in import_money or explode_money.
	 */
	private double money;				//balance after the record
	/**
	 * Amounts are doubles, so a sum such as the balance plus money in can carry small rounding
	 * errors.
	 */
	private double import_money;			//money in
	private double explode_money;		//money out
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
	public double getImport_money() {
		return import_money;
	}
	public void setImport_money(double import_money) {
		this.import_money = import_money;
	}
	public double getExplode_money() {
		return explode_money;
	}
	public void setExplode_money(double explode_money) {
		this.explode_money = explode_money;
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
