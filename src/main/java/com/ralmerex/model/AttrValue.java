/*
 * Pairs an int value id with its display text in a mutable bean without logic; an unset id reads
 * as 0 and unset text as null.
 */
package com.ralmerex.model;

//===================================================================================
//	Value of a goods attribute
//===================================================================================
public class AttrValue{

	private int attrval_id;				//attribute value id
	private String attr_value;			//value text


	public int getAttrval_id() {
		return attrval_id;
	}
	public void setAttrval_id(int attrval_id) {
		this.attrval_id = attrval_id;
	}
	public String getAttr_value() {
		return attr_value;
	}
	public void setAttr_value(String attr_value) {
		this.attr_value = attr_value;
	}
}
