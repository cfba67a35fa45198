/*
 * Holds one advertising picture: its address plus the width and height the app uses for it. It has
 * only getters and setters, and the sizes are 0 until set.
 */
package com.ralmerex.model;

//===================================================================================
//	Advertisement picture
//===================================================================================
public class AdverImage{

	private String img;					//picture address
	private int app_width;				//width in the app
	private int app_height;				//height in the app


	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public int getApp_width() {
		return app_width;
	}
	public void setApp_width(int app_width) {
		this.app_width = app_width;
	}
	public int getApp_height() {
		return app_height;
	}
	public void setApp_height(int app_height) {
		this.app_height = app_height;
	}
}
