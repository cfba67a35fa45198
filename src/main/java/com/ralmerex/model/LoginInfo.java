/*
 * Holds the result of a login or token grant: the access and refresh tokens, user identity and
 * level, and a success flag with an error message. Every field, ids and flag included, is a
 * String, so callers compare text rather than numbers or booleans.
 */
package com.ralmerex.model;

//===================================================================================
//	Login or token grant result
//===================================================================================
public class LoginInfo{

	private String access_token;			//access token
	private String refresh_token;		//refresh token
	/**
	 * A String here, while other beans such as Employee keep user ids as int, so comparing them
	 * needs a conversion.
	 */
	private String userId;				//user id
	private String userName;				//login name
	private String lev_id;				//user level id
	private String lev_name;				//user level name
	private String realName;				//real name
	private String mobile;				//mobile number
	/**
	 * Text, not a boolean: "true".equals(getSuccess()) also treats null as failure, while
	 * getSuccess().equals("true") throws NullPointerException when the field is unset.
	 */
	private String success;				//"true" when the grant worked
	/**
	 * Set independently of success, so it may be null even when the grant failed.
	 */
	private String message;				//error message


	public String getAccess_token() {
		return access_token;
	}
	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}
	public String getRefresh_token() {
		return refresh_token;
	}
	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getLev_id() {
		return lev_id;
	}
	public void setLev_id(String lev_id) {
		this.lev_id = lev_id;
	}
	public String getLev_name() {
		return lev_name;
	}
	public void setLev_name(String lev_name) {
		this.lev_name = lev_name;
	}
	public String getRealName() {
		return realName;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getSuccess() {
		return success;
	}
	public void setSuccess(String success) {
		this.success = success;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
}
