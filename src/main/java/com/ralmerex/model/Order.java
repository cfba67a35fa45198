/*
 * Holds one order's full detail: parties, state codes, payment and delivery data, money amounts,
 * receiver address, display texts and its lines as OrderInfo objects. It is a plain holder; no
 * method computes or checks anything, so each amount, flag and count reads back exactly as last
 * set. Numeric fields start at 0 or 0.0, and strings and itemlist start at null. State and type
 * values are bare ints whose meanings are not defined in this class.
 */
package com.ralmerex.model;

import java.util.List;

//===================================================================================
//	Order detail
//===================================================================================
public class Order{

	/**
	 * order_id is the numeric key and order_sn the text order number; both are kept side by side
	 * and nothing ties one to the other.
	 */
	private int order_id;				//order id
	private String order_sn;				//order number
	private int user_id;					//buyer id
	private String user_name;			//distributor name
	private String mobile;				//distributor phone
	/**
	 * order_state, ordertype, ctype, activity_type and pay_type accept any int; for example,
	 * setOrder_state(-1) is stored as given.
	 */
	private int order_state;				//order state
	private int ordertype;				//order type: 0 deposit and balance
	private int ctype;					//order class
	private int activity_type;			//activity type
	/**
	 * activitytypename is kept apart from activity_type, so changing one leaves the other as it
	 * was.
	 */
	private String activitytypename;		//activity type name
	private int pay_type;				//pay type: 0 online
	/**
	 * pay_name is kept apart from pay_type; setting one does not update the other.
	 */
	private String pay_name;				//payment name
	private String pay_time;				//pay time
	private int prepay_state;			//deposit state
	/**
	 * The flag-like fields from here to cancancel are ints rather than booleans; the class does
	 * not restrict them to 0 and 1.
	 */
	private int is_delivery;				//whether delivered by the shop
	private int islookaddr;				//whether the address may be shown
	/**
	 * canpay and cancancel are stored, not worked out from order_state, so they can disagree with
	 * it if set inconsistently.
	 */
	private int canpay;					//whether the order can be paid
	private int cancancel;				//whether the order can be cancelled
	/**
	 * item_num is set on its own and is not counted from itemlist, so an order with two OrderInfo
	 * lines may still report any item_num.
	 */
	private int item_num;				//number of items
	private double item_amount;			//goods amount
	/**
	 * Each amount below is stored independently; no method adds, subtracts or compares them, so
	 * keeping them consistent is up to whoever fills the object.
	 */
	private double order_amount;			//order amount
	private double currentpayamount;		//amount to pay now
	private double pmt_amount;			//discount amount
	private double prepay_amount;		//deposit amount
	private double blancepayamount;		//balance amount
	private double cod_cost;				//cash-on-delivery fee
	private double shipping_cost;		//shipping cost
	/**
	 * The time fields are kept as strings, so no date parsing or time-zone handling happens in
	 * this class.
	 */
	private String create_time;			//order time
	private String delivery_time;		//booked delivery time
	private String intro;				//buyer note
	private String ship_name;			//receiver name
	private String ship_mobile;			//receiver phone
	/**
	 * ship_area and ship_addr are separate strings; nothing here joins them.
	 */
	private String ship_area;			//receiver area
	private String ship_addr;			//receiver address
	private String shipimage;			//logistics picture
	/**
	 * payendmsg and payenddesc are display texts kept as received; nothing here formats them.
	 */
	private String payendmsg;			//message when payment is closed
	private String payenddesc;			//payment deadline text
	/**
	 * Holds the list reference given to setItemlist, not a copy, so later changes to that list
	 * show through getItemlist; it is null until set.
	 */
	private List<OrderInfo> itemlist;	//order lines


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
	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public int getOrder_state() {
		return order_state;
	}
	public void setOrder_state(int order_state) {
		this.order_state = order_state;
	}
	public int getOrdertype() {
		return ordertype;
	}
	public void setOrdertype(int ordertype) {
		this.ordertype = ordertype;
	}
	public int getCtype() {
		return ctype;
	}
	public void setCtype(int ctype) {
		this.ctype = ctype;
	}
	public int getActivity_type() {
		return activity_type;
	}
	public void setActivity_type(int activity_type) {
		this.activity_type = activity_type;
	}
	public String getActivitytypename() {
		return activitytypename;
	}
	public void setActivitytypename(String activitytypename) {
		this.activitytypename = activitytypename;
	}
	public int getPay_type() {
		return pay_type;
	}
	public void setPay_type(int pay_type) {
		this.pay_type = pay_type;
	}
	public String getPay_name() {
		return pay_name;
	}
	public void setPay_name(String pay_name) {
		this.pay_name = pay_name;
	}
	public String getPay_time() {
		return pay_time;
	}
	public void setPay_time(String pay_time) {
		this.pay_time = pay_time;
	}
	public int getPrepay_state() {
		return prepay_state;
	}
	public void setPrepay_state(int prepay_state) {
		this.prepay_state = prepay_state;
	}
	public int getIs_delivery() {
		return is_delivery;
	}
	public void setIs_delivery(int is_delivery) {
		this.is_delivery = is_delivery;
	}
	public int getIslookaddr() {
		return islookaddr;
	}
	public void setIslookaddr(int islookaddr) {
		this.islookaddr = islookaddr;
	}
	public int getCanpay() {
		return canpay;
	}
	public void setCanpay(int canpay) {
		this.canpay = canpay;
	}
	public int getCancancel() {
		return cancancel;
	}
	public void setCancancel(int cancancel) {
		this.cancancel = cancancel;
	}
	public int getItem_num() {
		return item_num;
	}
	public void setItem_num(int item_num) {
		this.item_num = item_num;
	}
	public double getItem_amount() {
		return item_amount;
	}
	public void setItem_amount(double item_amount) {
		this.item_amount = item_amount;
	}
	public double getOrder_amount() {
		return order_amount;
	}
	public void setOrder_amount(double order_amount) {
		this.order_amount = order_amount;
	}
	public double getCurrentpayamount() {
		return currentpayamount;
	}
	public void setCurrentpayamount(double currentpayamount) {
		this.currentpayamount = currentpayamount;
	}
	public double getPmt_amount() {
		return pmt_amount;
	}
	public void setPmt_amount(double pmt_amount) {
		this.pmt_amount = pmt_amount;
	}
	public double getPrepay_amount() {
		return prepay_amount;
	}
	public void setPrepay_amount(double prepay_amount) {
		this.prepay_amount = prepay_amount;
	}
	public double getBlancepayamount() {
		return blancepayamount;
	}
	public void setBlancepayamount(double blancepayamount) {
		this.blancepayamount = blancepayamount;
	}
	public double getCod_cost() {
		return cod_cost;
	}
	public void setCod_cost(double cod_cost) {
		this.cod_cost = cod_cost;
	}
	public double getShipping_cost() {
		return shipping_cost;
	}
	public void setShipping_cost(double shipping_cost) {
		this.shipping_cost = shipping_cost;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getDelivery_time() {
		return delivery_time;
	}
	public void setDelivery_time(String delivery_time) {
		this.delivery_time = delivery_time;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public String getShip_name() {
		return ship_name;
	}
	public void setShip_name(String ship_name) {
		this.ship_name = ship_name;
	}
	public String getShip_mobile() {
		return ship_mobile;
	}
	public void setShip_mobile(String ship_mobile) {
		this.ship_mobile = ship_mobile;
	}
	public String getShip_area() {
		return ship_area;
	}
	public void setShip_area(String ship_area) {
		this.ship_area = ship_area;
	}
	public String getShip_addr() {
		return ship_addr;
	}
	public void setShip_addr(String ship_addr) {
		this.ship_addr = ship_addr;
	}
	public String getShipimage() {
		return shipimage;
	}
	public void setShipimage(String shipimage) {
		this.shipimage = shipimage;
	}
	public String getPayendmsg() {
		return payendmsg;
	}
	public void setPayendmsg(String payendmsg) {
		this.payendmsg = payendmsg;
	}
	public String getPayenddesc() {
		return payenddesc;
	}
	public void setPayenddesc(String payenddesc) {
		this.payenddesc = payenddesc;
	}
	public List<OrderInfo> getItemlist() {
		// Returns null when setItemlist was never called, so callers iterating it need a null
		// check.
		return itemlist;
	}
	public void setItemlist(List<OrderInfo> itemlist) {
		this.itemlist = itemlist;
	}
}
