/*
 * Plain data holder for one shipment request: an int id and five strings for the shipping time and
 * the receiver's name, phone, area and address. Each field is read and written only through its
 * getter and setter, with no checks.
 */
package com.ralmerex.model;

//===================================================================================
//	Shipment request
//===================================================================================
public class Ship{

	private int ship_id;					//shipment id
	/**
	 * Kept as text rather than a date type, so no format is checked or parsed here.
	 */
	private String ship_time;			//shipping time
	private String ship_name;			//receiver name
	private String ship_mobile;			//receiver phone
	private String ship_area;			//receiver area
	private String ship_addr;			//receiver address


	public int getShip_id() {
		return ship_id;
	}
	public void setShip_id(int ship_id) {
		this.ship_id = ship_id;
	}
	public String getShip_time() {
		return ship_time;
	}
	public void setShip_time(String ship_time) {
		this.ship_time = ship_time;
	}
	public String getShip_name() {
		return ship_name;
	}
	public void setShip_name(String ship_name) {
		this.ship_name = ship_name;
	}
	public String getShip_mobile() {
		return ship_mobile;
	}
	public void setShip_mobile(String ship_mobile) {
		this.ship_mobile = ship_mobile;
	}
	public String getShip_area() {
		return ship_area;
	}
	public void setShip_area(String ship_area) {
		this.ship_area = ship_area;
	}
	public String getShip_addr() {
		return ship_addr;
	}
	public void setShip_addr(String ship_addr) {
		this.ship_addr = ship_addr;
	}
}
