package com.ralmerex.model;

import com.google.gson.JsonElement;

//===================================================================================
//	Result of a query call: success flag, message and the payload
//===================================================================================
/**
 * data stays a JSON tree: callers both re-serialise it with Gson and parse its
 * toString(), and a JsonElement gives plain JSON either way.
 */
public class ResultData{

	private boolean success;				//whether the call worked
	private String message;				//message text shown to the user
	private String type;					//result type, e.g. "Login" when a login is needed
	private JsonElement data;			//payload, kept as a JSON tree


	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public JsonElement getData() {
		return data;
	}
	public void setData(JsonElement data) {
		this.data = data;
	}
}
