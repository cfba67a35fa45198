/*
 * Plain data holder for a star level of goods: an int id and a name, set and read through getters
 * and setters with no validation; the id reads as 0 until it is set.
 */
package com.ralmerex.model;

//===================================================================================
//	Star level of goods
//===================================================================================
public class Starlev{

	private int starlev_id;				//star level id
	private String starlev_name;			//star level name


	public int getStarlev_id() {
		return starlev_id;
	}
	public void setStarlev_id(int starlev_id) {
		this.starlev_id = starlev_id;
	}
	public String getStarlev_name() {
		return starlev_name;
	}
	public void setStarlev_name(String starlev_name) {
		this.starlev_name = starlev_name;
	}
}
