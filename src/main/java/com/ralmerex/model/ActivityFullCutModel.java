/*
 * Holds one full-cut discount of an order: the activity's name and the money it takes off. It has
 * plain getters and setters with no checks, and cutMoney defaults to 0.
 */
package com.ralmerex.model;

//===================================================================================
//	Full-cut activity discount of an order
//===================================================================================
public class ActivityFullCutModel{

	private String activityName;			//activity name
	private double cutMoney;				//amount taken off


	public String getActivityName() {
		return activityName;
	}
	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}
	public double getCutMoney() {
		return cutMoney;
	}
	public void setCutMoney(double cutMoney) {
		this.cutMoney = cutMoney;
	}
}
