package com.ralmerex.model;

//===================================================================================
//	Photo of a model show post
//===================================================================================
public class PhotoXpace{

	private String photoZoom;			//photo address


	public String getPhotoZoom() {
		return photoZoom;
	}
	public void setPhotoZoom(String photoZoom) {
		this.photoZoom = photoZoom;
	}
}
