/*
 * Holds one flash-sale goods with its id, name, default picture, flash price and market price.
 */
package com.ralmerex.model;

//===================================================================================
//	Goods of a flash sale
//===================================================================================
public class FlashGoods{

	private int goods_id;				//goods id
	private String goods_name;			//goods name
	private String img_default;			//default picture
	/**
	 * Independent of mktprice, and nothing checks that it is the lower one, so a saving worked out
	 * as mktprice - saleprice, e.g. 99.0 - 59.0 = 40.0, could come out negative.
	 */
	private double saleprice;			//flash sale price
	private double mktprice;				//market price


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
	public String getImg_default() {
		return img_default;
	}
	public void setImg_default(String img_default) {
		this.img_default = img_default;
	}
	public double getSaleprice() {
		return saleprice;
	}
	public void setSaleprice(double saleprice) {
		this.saleprice = saleprice;
	}
	public double getMktprice() {
		return mktprice;
	}
	public void setMktprice(double mktprice) {
		this.mktprice = mktprice;
	}
}
