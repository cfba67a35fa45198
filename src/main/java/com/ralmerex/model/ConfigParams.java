/*
 * Holds platform order settings as six String fields: deposit and cash-on-delivery fee ratios, a
 * default shipping cost, the allowed day range before the balance, and the beads category id.
 */
package com.ralmerex.model;

//===================================================================================
//	Order settings of the platform
//===================================================================================
public class ConfigParams{

	/**
	 * Every setting, numeric ones included, is text, so callers must parse it, e.g. with
	 * Double.parseDouble, and that call throws on null or non-numeric text.
	 */
	private String prepayscale;			//deposit ratio
	private String codcostscale;			//cash-on-delivery fee ratio
	private String defaultshippingcost;	//default shipping cost
	/**
	 * Forms a range with prepaymaxday, and nothing here checks that the least is not above the
	 * most.
	 */
	private String prepayminday;			//least days before the balance
	private String prepaymaxday;			//most days before the balance
	private String beadscateid;			//category id of the beads


	public String getPrepayscale() {
		return prepayscale;
	}
	public void setPrepayscale(String prepayscale) {
		this.prepayscale = prepayscale;
	}
	public String getCodcostscale() {
		return codcostscale;
	}
	public void setCodcostscale(String codcostscale) {
		this.codcostscale = codcostscale;
	}
	public String getDefaultshippingcost() {
		return defaultshippingcost;
	}
	public void setDefaultshippingcost(String defaultshippingcost) {
		this.defaultshippingcost = defaultshippingcost;
	}
	public String getPrepayminday() {
		return prepayminday;
	}
	public void setPrepayminday(String prepayminday) {
		this.prepayminday = prepayminday;
	}
	public String getPrepaymaxday() {
		return prepaymaxday;
	}
	public void setPrepaymaxday(String prepaymaxday) {
		this.prepaymaxday = prepaymaxday;
	}
	public String getBeadscateid() {
		return beadscateid;
	}
	public void setBeadscateid(String beadscateid) {
		this.beadscateid = beadscateid;
	}
}
