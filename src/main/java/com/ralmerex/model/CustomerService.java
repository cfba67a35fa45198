package com.ralmerex.model;

//===================================================================================
//	Customer-service contacts of the shop
//===================================================================================
public class CustomerService{

	private String prekfId;				//pre-sales service group id
	private String kfId;					//after-sales service group id
	private String phone;				//service phone


	public String getPrekfId() {
		return prekfId;
	}
	public void setPrekfId(String prekfId) {
		this.prekfId = prekfId;
	}
	public String getKfId() {
		return kfId;
	}
	public void setKfId(String kfId) {
		this.kfId = kfId;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
}
