/*
 * Holds a system message's id, title and date, filled all at once by the constructor and
 * changeable afterwards through the setters.
 */
package com.ralmerex.model;

//===================================================================================
//	System message
//===================================================================================
public class MessageXt{

	private int id;						//message id
	private String title;				//title
	private String date;					//send date

	/**
	 * Because this is the only constructor, new MessageXt() with no arguments does not compile.
	 */
	public MessageXt(int id, String title, String date) {
		this.id = id;
		this.title = title;
		this.date = date;
	}


	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
}
