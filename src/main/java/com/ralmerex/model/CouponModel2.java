package com.ralmerex.model;

//===================================================================================
//	Coupon a buyer can receive on a goods
//===================================================================================
public class CouponModel2{

	private int couponId;				//coupon id
	private String couponName;			//coupon name
	private double price;				//face value
	private double fullAmount;			//least order amount
	private String fullAmountDesc;		//least order amount text
	private String startDate;			//first day of use
	private String endDate;				//last day of use
	private int receiveState;			//whether already received


	public int getCouponId() {
		return couponId;
	}
	public void setCouponId(int couponId) {
		this.couponId = couponId;
	}
	public String getCouponName() {
		return couponName;
	}
	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public double getFullAmount() {
		return fullAmount;
	}
	public void setFullAmount(double fullAmount) {
		this.fullAmount = fullAmount;
	}
	public String getFullAmountDesc() {
		return fullAmountDesc;
	}
	public void setFullAmountDesc(String fullAmountDesc) {
		this.fullAmountDesc = fullAmountDesc;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public int getReceiveState() {
		return receiveState;
	}
	public void setReceiveState(int receiveState) {
		this.receiveState = receiveState;
	}
}
