/*
 * Carries one message with its id, title, body and send time; getters return fields as stored and
 * setters overwrite them without checks.
 */
package com.ralmerex.model;

//===================================================================================
//	Message to the user
//===================================================================================
public class MessageEntity{

	private int msg_id;					//message id
	private String title;				//title
	private String content;				//content
	/**
	 * Kept as the text received; nothing here parses or validates it as a date.
	 */
	private String create_time;			//send time


	public int getMsg_id() {
		return msg_id;
	}
	public void setMsg_id(int msg_id) {
		this.msg_id = msg_id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}
