/*
 * Holds one price package of a goods, with its id, name and price, as a plain holder with no
 * logic.
 */
package com.ralmerex.model;

//===================================================================================
//	Price package of a goods
//===================================================================================
public class PricePackages{

	private int package_id;				//package id
	private String package_name;			//package name
	/**
	 * price starts at 0.0 until setPrice runs, and any value, negative included, is accepted.
	 */
	private double price;				//package price


	public int getPackage_id() {
		return package_id;
	}
	public void setPackage_id(int package_id) {
		this.package_id = package_id;
	}
	public String getPackage_name() {
		return package_name;
	}
	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
}
