/*
 * Describes one flash-sale activity: name, picture, lowest discount, time left and the goods
 * taking part. The goods are a list of Product held by reference, while the time left is only
 * text.
 */
package com.ralmerex.model;

import java.util.List;

//===================================================================================
//	Flash sale activity with its goods
//===================================================================================
public class FlashSale{

	private String activity_name;		//activity name
	private String activity_imgapp;		//activity picture
	private double discount_start;		//lowest discount
	/**
	 * Text, so a countdown must split it on ':' into hours, minutes and seconds, e.g. "01:30:05"
	 * gives 3600 + 1800 + 5 = 5405 seconds.
	 */
	private String over_time;			//time left, HH:MM:SS
	/**
	 * Null until setList is called, not an empty list.
	 */
	private List<Product> list;			//goods of the activity


	public String getActivity_name() {
		return activity_name;
	}
	public void setActivity_name(String activity_name) {
		this.activity_name = activity_name;
	}
	public String getActivity_imgapp() {
		return activity_imgapp;
	}
	public void setActivity_imgapp(String activity_imgapp) {
		this.activity_imgapp = activity_imgapp;
	}
	public double getDiscount_start() {
		return discount_start;
	}
	public void setDiscount_start(double discount_start) {
		this.discount_start = discount_start;
	}
	public String getOver_time() {
		return over_time;
	}
	public void setOver_time(String over_time) {
		this.over_time = over_time;
	}
	public List<Product> getList() {
		return list;
	}
	public void setList(List<Product> list) {
		this.list = list;
	}
}
