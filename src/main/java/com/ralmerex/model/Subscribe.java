/*
 * Data holder for one subscribed category and the markup applied to it. It forms a tree through
 * children, whose elements are Subscribe nodes of the same shape. It has getters and setters only,
 * with no validation.
 */
package com.ralmerex.model;

import java.util.List;

//===================================================================================
//	Subscribed category with its markup
//===================================================================================
public class Subscribe{

	/**
	 * A default-built object has 0 here, so it reads as not subscribed until an id is set.
	 */
	private int subscribe_id;			//subscription id, 0 when not subscribed
	private int user_id;					//user id
	private int cate_id;					//category id
	private String cate_name;			//category name
	/**
	 * The value is read by addprice_mode: with mode 0 a value of 5 means 5 percent, with mode 1 it
	 * means 5 yuan. Nothing in this class applies it.
	 */
	private double addprice;				//markup
	private int addprice_mode;			//markup mode: 0 percent, 1 yuan
	/**
	 * Null until setChildren is called; the getter returns the stored list itself, so changes made
	 * through it change this node.
	 */
	private List<Subscribe> children;	//sub-categories


	public int getSubscribe_id() {
		return subscribe_id;
	}
	public void setSubscribe_id(int subscribe_id) {
		this.subscribe_id = subscribe_id;
	}
	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	public int getCate_id() {
		return cate_id;
	}
	public void setCate_id(int cate_id) {
		this.cate_id = cate_id;
	}
	public String getCate_name() {
		return cate_name;
	}
	public void setCate_name(String cate_name) {
		this.cate_name = cate_name;
	}
	public double getAddprice() {
		return addprice;
	}
	public void setAddprice(double addprice) {
		this.addprice = addprice;
	}
	public int getAddprice_mode() {
		return addprice_mode;
	}
	public void setAddprice_mode(int addprice_mode) {
		this.addprice_mode = addprice_mode;
	}
	public List<Subscribe> getChildren() {
		return children;
	}
	public void setChildren(List<Subscribe> children) {
		this.children = children;
	}
}
