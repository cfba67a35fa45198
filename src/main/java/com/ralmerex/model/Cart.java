/*
 * Stores only the checked state of a cart item as an int flag.
 */
package com.ralmerex.model;

//===================================================================================
//	Cart item
//===================================================================================
public class Cart{

	private int isOk;					//0 unchecked, otherwise checked


	public int getIsOk() {
		return isOk;
	}
	/**
	 * Any non-zero value, negative ones included, counts as checked.
	 */
	public void setIsOk(int isOk) {
		this.isOk = isOk;
	}
}
