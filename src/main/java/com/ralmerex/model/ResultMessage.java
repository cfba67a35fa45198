package com.ralmerex.model;

//===================================================================================
//	Result of a save/edit call: type "Success" or another type, with a message text
//===================================================================================
public class ResultMessage{

	private String type;					//result type, "Success" when the call worked
	private String content;				//message text shown to the user
	private String data;					//payload as JSON text (e.g. a new order) or a plain value


	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
}
