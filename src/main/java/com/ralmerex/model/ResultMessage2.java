package com.ralmerex.model;

import com.google.gson.JsonElement;

//===================================================================================
//	Result of a paged query with a numeric code (0 = ok)
//===================================================================================
/**
 * data stays a JSON tree, so its toString() is the payload as JSON text.
 */
public class ResultMessage2{

	private int code;					//0 when the call worked
	private String message;				//message text shown to the user
	private JsonElement data;			//payload, kept as a JSON tree


	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public JsonElement getData() {
		return data;
	}
	public void setData(JsonElement data) {
		this.data = data;
	}
}
