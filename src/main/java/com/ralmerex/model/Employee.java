/*
 * Describes a staff member by ids, names and mobile number, together with a department. The
 * department id and name are copied into the employee, so they agree with a Department object only
 * if the caller keeps them in step.
 */
package com.ralmerex.model;

//===================================================================================
//	Staff member of the shop
//===================================================================================
public class Employee{

	private int user_id;					//staff user id
	private String user_name;			//login name
	private String realname;				//real name
	private String mobile;				//mobile number
	/**
	 * Same key as Department.dept_id, but nothing here links the two objects.
	 */
	private int dept_id;					//department id
	private String dept_name;			//department name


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
	public int getDept_id() {
		return dept_id;
	}
	public void setDept_id(int dept_id) {
		this.dept_id = dept_id;
	}
	public String getDept_name() {
		return dept_name;
	}
	public void setDept_name(String dept_name) {
		this.dept_name = dept_name;
	}
}
