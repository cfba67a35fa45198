package com.ralmerex.model;

//===================================================================================
//	Result of the available-coupon query of an order
//===================================================================================
public class ResultCoupon{

	private boolean success;				//whether the call worked
	private String message;				//message text
	private CouponData2 data;			//coupons and discounts for the order


	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public CouponData2 getData() {
		return data;
	}
	public void setData(CouponData2 data) {
		this.data = data;
	}
}
