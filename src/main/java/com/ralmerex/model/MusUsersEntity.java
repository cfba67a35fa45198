/*
 * Holds a shop owner's profile: login and shop names, images, personal and company details,
 * address parts, contact accounts and balance. It is a plain holder with no logic; every getter
 * returns its field and every setter overwrites it without checks. Unset strings stay null, userId
 * and sex start at 0 and money at 0.0.
 */
package com.ralmerex.model;

//===================================================================================
//	User (shop owner) information
//===================================================================================
public class MusUsersEntity{

	/**
	 * Field names here are camelCase, such as userId, while Order uses snake_case, such as
	 * user_id, so copying values between them needs a field-by-field mapping.
	 */
	private int userId;					//user id
	private String userName;				//login name
	private String shopName;				//shop name
	private String shopLogo;				//shop logo
	private String avatar;				//avatar picture
	/**
	 * Takes any int; the class does not enforce the range noted beside it.
	 */
	private int sex;						//0, 1 or 2
	private String birthday;				//birthday
	/**
	 * Stored as a String, so its characters are neither parsed nor checked.
	 */
	private String idcard;				//ID card number
	private String companyName;			//company name
	/**
	 * Province, city, county and addr are separate fields; nothing here joins them into one
	 * address string.
	 */
	private String province;				//province
	private String city;					//city
	private String county;				//county
	private String addr;					//address
	private String mobile;				//mobile number
	private String qq;					//QQ number
	private String email;				//email
	private String wxInfo;				//WeChat account
	/**
	 * Starts at 0.0 until setMoney runs, and the setter accepts negative values as well.
	 */
	private double money;				//balance


	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public String getShopLogo() {
		return shopLogo;
	}
	public void setShopLogo(String shopLogo) {
		this.shopLogo = shopLogo;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getIdcard() {
		return idcard;
	}
	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getCounty() {
		return county;
	}
	public void setCounty(String county) {
		this.county = county;
	}
	public String getAddr() {
		return addr;
	}
	public void setAddr(String addr) {
		this.addr = addr;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getQq() {
		return qq;
	}
	public void setQq(String qq) {
		this.qq = qq;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getWxInfo() {
		return wxInfo;
	}
	public void setWxInfo(String wxInfo) {
		this.wxInfo = wxInfo;
	}
	public double getMoney() {
		return money;
	}
	public void setMoney(double money) {
		this.money = money;
	}
}
