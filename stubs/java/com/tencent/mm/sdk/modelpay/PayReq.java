// Stand-in for the WeChat SDK's PayReq (billing): the payment request the app fills in.
package com.tencent.mm.sdk.modelpay;

public class PayReq {

	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String packageValue;
	public String timeStamp;
	public String sign;
}
