/*
 * Links a custom order record to its order through two int ids; an unset id reads as 0.
 */
package com.ralmerex.model;

//===================================================================================
//	Custom (made-to-order) order
//===================================================================================
public class Custom{

	private int customize_id;			//custom order id
	private int order_id;				//order id


	public int getCustomize_id() {
		return customize_id;
	}
	public void setCustomize_id(int customize_id) {
		this.customize_id = customize_id;
	}
	public int getOrder_id() {
		return order_id;
	}
	public void setOrder_id(int order_id) {
		this.order_id = order_id;
	}
}
