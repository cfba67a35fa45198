/*
 * Holds one complaint: who made it, which seller and goods it concerns, its type, its text and its
 * time. It is a mutable bean with no checks on any field.
 */
package com.ralmerex.model;

//===================================================================================
//	Complaint about a goods
//===================================================================================
public class Complaint{

	private int complaint_id;			//complaint id
	private int user_id;					//user id
	private int supplier_id;				//seller id
	private int goods_id;				//goods id
	/**
	 * A bare int code, and this class defines no constants for it, so its meaning is set by
	 * whoever fills it.
	 */
	private int ctype;					//complaint type
	private String intro;				//complaint text
	/**
	 * Held as a String, so sorting complaints by time needs parsing outside this class.
	 */
	private String create_time;			//complaint time


	public int getComplaint_id() {
		return complaint_id;
	}
	public void setComplaint_id(int complaint_id) {
		this.complaint_id = complaint_id;
	}
	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	public int getSupplier_id() {
		return supplier_id;
	}
	public void setSupplier_id(int supplier_id) {
		this.supplier_id = supplier_id;
	}
	public int getGoods_id() {
		return goods_id;
	}
	public void setGoods_id(int goods_id) {
		this.goods_id = goods_id;
	}
	public int getCtype() {
		return ctype;
	}
	public void setCtype(int ctype) {
		this.ctype = ctype;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}
