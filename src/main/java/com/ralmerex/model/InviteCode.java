/*
 * Holds one shop invite code: record id, code text, rebate percent and QR code picture.
 */
package com.ralmerex.model;

//===================================================================================
//	Invite code of the shop
//===================================================================================
public class InviteCode{

	private int invite_id;				//invite code record id
	private String invite_code;			//invite code
	/**
	 * A percent, so a rebate is amount * addprice / 100, e.g. 200.0 at 5.0 gives 10.0; the class
	 * itself computes nothing.
	 */
	private double addprice;				//rebate percent
	private String qrcode;				//QR code picture


	public int getInvite_id() {
		return invite_id;
	}
	public void setInvite_id(int invite_id) {
		this.invite_id = invite_id;
	}
	public String getInvite_code() {
		return invite_code;
	}
	public void setInvite_code(String invite_code) {
		this.invite_code = invite_code;
	}
	public double getAddprice() {
		return addprice;
	}
	public void setAddprice(double addprice) {
		this.addprice = addprice;
	}
	public String getQrcode() {
		return qrcode;
	}
	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}
}
