/*
 * Holds the shop's income figures: current and previous month income and settlement, current and
 * previous day income, and the total. All are primitive doubles, so a figure that was never set
 * reads as 0.0.
 */
package com.ralmerex.model;

//===================================================================================
//	Income figures of the shop
//===================================================================================
public class IncomeStatement{

	private double cMonthMoney;			//income this month
	private double lMonthMoney;			//income last month
	/**
	 * Settlement figures are stored apart from income, and nothing here keeps them below or equal
	 * to it.
	 */
	private double cMonthSettlement;		//settled this month
	private double lMonthSettlement;		//settled last month
	private double cDayMoney;			//income today
	private double yDayMoney;			//income yesterday
	private double tMoney;				//income in total


	/**
	 * Nothing is computed from these fields; a month-on-month change such as 1200.0 - 1000.0 =
	 * 200.0 must be worked out by the caller.
	 */
	public double getcMonthMoney() {
		return cMonthMoney;
	}
	public void setcMonthMoney(double cMonthMoney) {
		this.cMonthMoney = cMonthMoney;
	}
	public double getlMonthMoney() {
		return lMonthMoney;
	}
	public void setlMonthMoney(double lMonthMoney) {
		this.lMonthMoney = lMonthMoney;
	}
	public double getcMonthSettlement() {
		return cMonthSettlement;
	}
	public void setcMonthSettlement(double cMonthSettlement) {
		this.cMonthSettlement = cMonthSettlement;
	}
	public double getlMonthSettlement() {
		return lMonthSettlement;
	}
	public void setlMonthSettlement(double lMonthSettlement) {
		this.lMonthSettlement = lMonthSettlement;
	}
	public double getcDayMoney() {
		return cDayMoney;
	}
	public void setcDayMoney(double cDayMoney) {
		this.cDayMoney = cDayMoney;
	}
	public double getyDayMoney() {
		return yDayMoney;
	}
	public void setyDayMoney(double yDayMoney) {
		this.yDayMoney = yDayMoney;
	}
	public double gettMoney() {
		return tMoney;
	}
	public void settMoney(double tMoney) {
		this.tMoney = tMoney;
	}
}
