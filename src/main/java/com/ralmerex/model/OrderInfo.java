/*
 * Holds one line of an order: the goods, its code and picture, unit price, quantity and several
 * state codes. Order keeps these in its itemlist. It is a plain holder with no logic; ints start
 * at 0 and strings at null.
 */
package com.ralmerex.model;

//===================================================================================
//	One line of an order
//===================================================================================
public class OrderInfo{

	private int goods_id;				//goods id
	private String goods_name;			//goods name
	private String product_sn;			//product code
	private String img_default;			//default picture
	/**
	 * No line total is kept; a total such as 2 × 19.5 = 39.0 has to be worked out by the caller
	 * from cprice and nums.
	 */
	private double cprice;				//unit price
	private int nums;					//quantity
	/**
	 * oitem_state, check_state, is_checking and refund_state are bare ints; the class neither
	 * limits their values nor keeps them consistent with each other.
	 */
	private int oitem_state;				//line state
	private int check_state;				//check state
	private int is_checking;				//whether under check
	private int refund_state;			//refund state


	public int getGoods_id() {
		return goods_id;
	}
	public void setGoods_id(int goods_id) {
		this.goods_id = goods_id;
	}
	public String getGoods_name() {
		return goods_name;
	}
	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}
	public String getProduct_sn() {
		return product_sn;
	}
	public void setProduct_sn(String product_sn) {
		this.product_sn = product_sn;
	}
	public String getImg_default() {
		return img_default;
	}
	public void setImg_default(String img_default) {
		this.img_default = img_default;
	}
	public double getCprice() {
		return cprice;
	}
	public void setCprice(double cprice) {
		this.cprice = cprice;
	}
	public int getNums() {
		return nums;
	}
	public void setNums(int nums) {
		this.nums = nums;
	}
	public int getOitem_state() {
		return oitem_state;
	}
	public void setOitem_state(int oitem_state) {
		this.oitem_state = oitem_state;
	}
	public int getCheck_state() {
		return check_state;
	}
	public void setCheck_state(int check_state) {
		this.check_state = check_state;
	}
	public int getIs_checking() {
		return is_checking;
	}
	public void setIs_checking(int is_checking) {
		this.is_checking = is_checking;
	}
	public int getRefund_state() {
		return refund_state;
	}
	public void setRefund_state(int refund_state) {
		this.refund_state = refund_state;
	}
}
