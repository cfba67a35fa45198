/*
 * Gathers the discounts open to one order: the usable coupons, the full-cut activity discount, the
 * deposit amount and the rebate text. The list and the activity model are held by reference, so a
 * caller that edits them changes what this object returns.
 */
package com.ralmerex.model;

import java.util.List;

//===================================================================================
//	Coupons and discounts available to an order
//===================================================================================
public class CouponData2{

	private List<CouponModel> acouponRecordList;	//coupons the user can use
	/**
	 * Null until its setter is called.
	 */
	private ActivityFullCutModel activityFullCutModel;	//full-cut activity discount
	/**
	 * A primitive double, so an unset amount reads as 0.0 and cannot be told apart from a real
	 * zero.
	 */
	private double prepayAmount;			//deposit amount
	private String rebateInfo;			//rebate text


	public List<CouponModel> getAcouponRecordList() {
		return acouponRecordList;
	}
	public void setAcouponRecordList(List<CouponModel> acouponRecordList) {
		this.acouponRecordList = acouponRecordList;
	}
	public ActivityFullCutModel getActivityFullCutModel() {
		return activityFullCutModel;
	}
	public void setActivityFullCutModel(ActivityFullCutModel activityFullCutModel) {
		this.activityFullCutModel = activityFullCutModel;
	}
	public double getPrepayAmount() {
		return prepayAmount;
	}
	public void setPrepayAmount(double prepayAmount) {
		this.prepayAmount = prepayAmount;
	}
	public String getRebateInfo() {
		return rebateInfo;
	}
	public void setRebateInfo(String rebateInfo) {
		this.rebateInfo = rebateInfo;
	}
}
