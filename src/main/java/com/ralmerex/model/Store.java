/*
 * Plain data holder for one warehouse of the shop, pairing an int id with its name; nothing is
 * checked, and an unset id reads as 0 and an unset name as null.
 */
package com.ralmerex.model;

//===================================================================================
//	Warehouse of the shop
//===================================================================================
public class Store{

	private int store_id;				//warehouse id
	private String store_name;			//warehouse name


	public int getStore_id() {
		return store_id;
	}
	public void setStore_id(int store_id) {
		this.store_id = store_id;
	}
	public String getStore_name() {
		return store_name;
	}
	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}
}
