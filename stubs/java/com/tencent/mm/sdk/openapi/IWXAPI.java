// Stand-in for the WeChat SDK's IWXAPI (billing): the app's handle on the WeChat app.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

	int getWXAppSupportAPI();

	boolean registerApp(String appId);

	boolean sendReq(PayReq request);
}
