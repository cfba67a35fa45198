package com.ralmerex.model;

import java.util.List;

//===================================================================================
//	Goods attribute of a category
//===================================================================================
public class Attr{

	private int attr_id;					//attribute id
	private String attr_name;			//attribute name
	private int input_type;				//0 typed text, otherwise picked from attrValues
	private List<AttrValue> attrValues;	//values to pick from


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
	public int getInput_type() {
		return input_type;
	}
	public void setInput_type(int input_type) {
		this.input_type = input_type;
	}
	public List<AttrValue> getAttrValues() {
		return attrValues;
	}
	public void setAttrValues(List<AttrValue> attrValues) {
		this.attrValues = attrValues;
	}
}
