/*
 * Holds today's and yesterday's visits, orders and amounts for a shop, all as strings, in a plain
 * holder with no logic.
 */
package com.ralmerex.model;

//===================================================================================
//	Shop figures of today and yesterday
//===================================================================================
public class Report{

	/**
	 * Every figure is a String, so a caller comparing today with yesterday must parse it first; a
	 * null or non-numeric value is not caught here.
	 */
	private String yestoday_flow;		//visits yesterday
	private String today_flow;			//visits today
	private String yestoday_order;		//orders yesterday
	private String today_order;			//orders today
	private String yestoday_amount;		//amount yesterday
	/**
	 * Amounts kept as text keep whatever format was set; for example, "12.50" stays "12.50" rather
	 * than becoming 12.5.
	 */
	private String today_amount;			//amount today


	public String getYestoday_flow() {
		return yestoday_flow;
	}
	public void setYestoday_flow(String yestoday_flow) {
		this.yestoday_flow = yestoday_flow;
	}
	public String getToday_flow() {
		return today_flow;
	}
	public void setToday_flow(String today_flow) {
		this.today_flow = today_flow;
	}
	public String getYestoday_order() {
		return yestoday_order;
	}
	public void setYestoday_order(String yestoday_order) {
		this.yestoday_order = yestoday_order;
	}
	public String getToday_order() {
		return today_order;
	}
	public void setToday_order(String today_order) {
		this.today_order = today_order;
	}
	public String getYestoday_amount() {
		return yestoday_amount;
	}
	public void setYestoday_amount(String yestoday_amount) {
		this.yestoday_amount = yestoday_amount;
	}
	public String getToday_amount() {
		return today_amount;
	}
	public void setToday_amount(String today_amount) {
		this.today_amount = today_amount;
	}
}
