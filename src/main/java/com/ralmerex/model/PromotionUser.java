/*
 * Holds one user counted under a promotion, with id, login name, real name, mobile number and join
 * time, through getters and setters only.
 */
package com.ralmerex.model;

//===================================================================================
//	User brought in by promotion
//===================================================================================
public class PromotionUser{

	private int user_id;					//user id
	private String user_name;			//login name
	private String realname;				//real name
	private String mobile;				//mobile number
	/**
	 * Stored as text, so sorting users by join time needs parsing by the caller; a string sort
	 * matches time order only for a fixed-width format.
	 */
	private String create_time;			//join time


	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getRealname() {
		return realname;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}
