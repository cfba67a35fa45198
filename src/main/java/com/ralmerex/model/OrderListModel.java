/*
 * Flattens an order line together with its order's id and number into one row, so a list can show
 * lines without an enclosing Order. Beside the line fields it shares with OrderInfo, it carries
 * the line's own item_id, order flags, repair and return record ids, the activity type name and a
 * message text. It is a plain holder; ints start at 0 and strings at null.
 */
package com.ralmerex.model;

//===================================================================================
//	One row of the order lists (an order line with its order)
//===================================================================================
public class OrderListModel{

	/**
	 * order_id and order_sn are copied onto the row; nothing here links the row back to an Order
	 * object.
	 */
	private int order_id;				//order id
	private String order_sn;				//order number
	/**
	 * Unlike OrderInfo, there is no goods_id field here; item_id is the only line identifier in
	 * this class.
	 */
	private int item_id;					//order line id
	private String goods_name;			//goods name
	private String product_sn;			//product code
	private String img_default;			//default picture
	private double cprice;				//unit price
	private int nums;					//quantity
	private int oitem_state;				//line state
	private int check_state;				//check state
	private int is_checking;				//whether under check
	/**
	 * is_sm and is_promote are ints rather than booleans; any value is accepted.
	 */
	private int is_sm;					//whether a self-managed order
	private int is_promote;				//whether a promoted order
	private int refund_state;			//refund state
	/**
	 * repair_id and return_id read 0 when never set, which is also the default of an int field, so
	 * 0 cannot tell an unset id apart from one set to 0.
	 */
	private int repair_id;				//repair record id
	private int return_id;				//return record id
	private String activity_typename;	//activity type name
	/**
	 * msg is kept apart from check_state and is_checking; the class does not choose between
	 * showing the message and the check state.
	 */
	private String msg;					//message shown instead of the goods check


	public int getOrder_id() {
		return order_id;
	}
	public void setOrder_id(int order_id) {
		this.order_id = order_id;
	}
	public String getOrder_sn() {
		return order_sn;
	}
	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}
	public int getItem_id() {
		return item_id;
	}
	public void setItem_id(int item_id) {
		this.item_id = item_id;
	}
	public String getGoods_name() {
		return goods_name;
	}
	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}
	public String getProduct_sn() {
		return product_sn;
	}
	public void setProduct_sn(String product_sn) {
		this.product_sn = product_sn;
	}
	public String getImg_default() {
		return img_default;
	}
	public void setImg_default(String img_default) {
		this.img_default = img_default;
	}
	public double getCprice() {
		return cprice;
	}
	public void setCprice(double cprice) {
		this.cprice = cprice;
	}
	public int getNums() {
		return nums;
	}
	public void setNums(int nums) {
		this.nums = nums;
	}
	public int getOitem_state() {
		return oitem_state;
	}
	public void setOitem_state(int oitem_state) {
		this.oitem_state = oitem_state;
	}
	public int getCheck_state() {
		return check_state;
	}
	public void setCheck_state(int check_state) {
		this.check_state = check_state;
	}
	public int getIs_checking() {
		return is_checking;
	}
	public void setIs_checking(int is_checking) {
		this.is_checking = is_checking;
	}
	public int getIs_sm() {
		return is_sm;
	}
	public void setIs_sm(int is_sm) {
		this.is_sm = is_sm;
	}
	public int getIs_promote() {
		return is_promote;
	}
	public void setIs_promote(int is_promote) {
		this.is_promote = is_promote;
	}
	public int getRefund_state() {
		return refund_state;
	}
	public void setRefund_state(int refund_state) {
		this.refund_state = refund_state;
	}
	public int getRepair_id() {
		return repair_id;
	}
	public void setRepair_id(int repair_id) {
		this.repair_id = repair_id;
	}
	public int getReturn_id() {
		return return_id;
	}
	public void setReturn_id(int return_id) {
		this.return_id = return_id;
	}
	public String getActivity_typename() {
		return activity_typename;
	}
	public void setActivity_typename(String activity_typename) {
		this.activity_typename = activity_typename;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
}
