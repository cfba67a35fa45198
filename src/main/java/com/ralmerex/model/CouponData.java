/*
 * Wraps the coupons of one page in a rows field. The setter stores the list reference and the
 * getter returns that same reference, so changes made through either side are shared.
 */
package com.ralmerex.model;

import java.util.List;

//===================================================================================
//	One page of coupons
//===================================================================================
public class CouponData{

	private List<CouponModel> rows;		//coupons of the page


	public List<CouponModel> getRows() {
		return rows;
	}
	public void setRows(List<CouponModel> rows) {
		this.rows = rows;
	}
}
