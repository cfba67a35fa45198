/*
 * Describes a staff department by id, name and description, and implements Serializable so it can
 * be written and read back with Java serialization.
 */
package com.ralmerex.model;

import java.io.Serializable;

//===================================================================================
//	Department of the shop staff
//===================================================================================
public class Department implements Serializable{

	/**
	 * Fixed version tag for serialization; changing it makes earlier serialized forms fail to read
	 * back with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private int dept_id;					//department id
	private String dept_name;			//department name
	private String dept_desc;			//department description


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
	public String getDept_desc() {
		return dept_desc;
	}
	public void setDept_desc(String dept_desc) {
		this.dept_desc = dept_desc;
	}
}
