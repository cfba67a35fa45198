/*
 * Carries one activity goods: its ids, seller, category, names, picture, several prices, order
 * amount, quantity, activity id and type, end time text and a bargain detail link. It is a flat
 * mutable bean with one getter and one setter per field and no logic, so prices and quantities are
 * never checked against each other.
 */
package com.ralmerex.model;

//===================================================================================
//	Goods of an activity (bargain, group buy)
//===================================================================================
public class Goods{

	/**
	 * Goods id and product id are separate keys, and nothing here links them.
	 */
	private int goodsId;					//goods id
	private int productId;				//product id
	private int userId;					//seller id
	private int pcateId;					//first-level category id
	private String goodsName;			//goods name
	private String goodsSn;				//goods code
	private String imgDefault;			//default picture
	/**
	 * salePrice, costPrice, oldSalePrice and floorPrice are independent doubles, and no ordering
	 * among them, such as floorPrice not above salePrice, is enforced.
	 */
	private double salePrice;			//sale price
	private double costPrice;			//cost price
	private double oldSalePrice;			//original sale price
	private double floorPrice;			//lowest bargain price
	/**
	 * Not derived from salePrice and nums; salePrice 12.5 with nums 3 gives 37.5 here only if the
	 * caller sets it so.
	 */
	private double amount;				//order amount
	private int nums;					//quantity
	private int activityId;				//activity id
	/**
	 * A bare int code, with no constants or checks in this class.
	 */
	private int activityType;			//activity type
	/**
	 * Already text for display, not a time value to compute with.
	 */
	private String endTimeDesc;			//end time text
	/**
	 * Stored as given, and no format check happens here.
	 */
	private String kjDetailUrl;			//bargain detail page


	public int getGoodsId() {
		return goodsId;
	}
	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}
	public int getProductId() {
		return productId;
	}
	public void setProductId(int productId) {
		this.productId = productId;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public int getPcateId() {
		return pcateId;
	}
	public void setPcateId(int pcateId) {
		this.pcateId = pcateId;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	public String getGoodsSn() {
		return goodsSn;
	}
	public void setGoodsSn(String goodsSn) {
		this.goodsSn = goodsSn;
	}
	public String getImgDefault() {
		return imgDefault;
	}
	public void setImgDefault(String imgDefault) {
		this.imgDefault = imgDefault;
	}
	public double getSalePrice() {
		return salePrice;
	}
	public void setSalePrice(double salePrice) {
		this.salePrice = salePrice;
	}
	public double getCostPrice() {
		return costPrice;
	}
	public void setCostPrice(double costPrice) {
		this.costPrice = costPrice;
	}
	public double getOldSalePrice() {
		return oldSalePrice;
	}
	public void setOldSalePrice(double oldSalePrice) {
		this.oldSalePrice = oldSalePrice;
	}
	public double getFloorPrice() {
		return floorPrice;
	}
	public void setFloorPrice(double floorPrice) {
		this.floorPrice = floorPrice;
	}
	public double getAmount() {
		return amount;
	}
	public void setAmount(double amount) {
		this.amount = amount;
	}
	public int getNums() {
		return nums;
	}
	public void setNums(int nums) {
		this.nums = nums;
	}
	public int getActivityId() {
		return activityId;
	}
	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}
	public int getActivityType() {
		return activityType;
	}
	public void setActivityType(int activityType) {
		this.activityType = activityType;
	}
	public String getEndTimeDesc() {
		return endTimeDesc;
	}
	public void setEndTimeDesc(String endTimeDesc) {
		this.endTimeDesc = endTimeDesc;
	}
	public String getKjDetailUrl() {
		return kjDetailUrl;
	}
	public void setKjDetailUrl(String kjDetailUrl) {
		this.kjDetailUrl = kjDetailUrl;
	}
}
