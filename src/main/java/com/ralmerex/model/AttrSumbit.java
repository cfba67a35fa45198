/*
 * Holds one goods attribute being saved as a mutable bean with no logic: each getter returns what
 * its setter last stored, and unset fields read as 0 or null.
 */
package com.ralmerex.model;

//===================================================================================
//	Attribute value sent when saving a goods
//===================================================================================
public class AttrSumbit{

	private int attr_id;					//attribute id
	private String attr_name;			//attribute name
	/**
	 * Kept as a String, not an int as in GoodsAttrs and AttrValue, so moving a value id between
	 * them needs a conversion.
	 */
	private String attrval_id;			//attribute value id
	private String input_value;			//value text


	public int getAttr_id() {
		return attr_id;
	}
	public void setAttr_id(int attr_id) {
		this.attr_id = attr_id;
	}
	public String getAttr_name() {
		return attr_name;
	}
	public void setAttr_name(String attr_name) {
		this.attr_name = attr_name;
	}
	public String getAttrval_id() {
		return attrval_id;
	}
	public void setAttrval_id(String attrval_id) {
		this.attrval_id = attrval_id;
	}
	public String getInput_value() {
		return input_value;
	}
	public void setInput_value(String input_value) {
		this.input_value = input_value;
	}
}
