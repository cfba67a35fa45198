/*
 * Holds one favourite entry: goods id and name, default picture, and a product id with its product
 * code. It is a plain mutable bean without checks, so unset ints read as 0 and strings as null.
 */
package com.ralmerex.model;

//===================================================================================
//	Goods the user keeps as favourite
//===================================================================================
public class Collection{

	private int goods_id;				//goods id
	private String goods_name;			//goods name
	private String img_default;			//default picture
	/**
	 * Stored apart from goods_id, and nothing here ties the two ids together.
	 */
	private int product_id;				//product id
	private String product_sn;			//product code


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
	public int getProduct_id() {
		return product_id;
	}
	public void setProduct_id(int product_id) {
		this.product_id = product_id;
	}
	public String getProduct_sn() {
		return product_sn;
	}
	public void setProduct_sn(String product_sn) {
		this.product_sn = product_sn;
	}
}
