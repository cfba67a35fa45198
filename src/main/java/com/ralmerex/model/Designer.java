/*
 * Holds a designer's id, name, avatar picture and phone in a mutable bean without logic or checks.
 */
package com.ralmerex.model;

//===================================================================================
//	Designer of the shop
//===================================================================================
public class Designer{

	private int designer_id;				//designer id
	private String name;					//name
	/**
	 * Stored as given, and no loading or check of the picture happens here.
	 */
	private String avatar;				//avatar picture
	private String phone;				//phone


	public int getDesigner_id() {
		return designer_id;
	}
	public void setDesigner_id(int designer_id) {
		this.designer_id = designer_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
}
