// Stand-in for the WeChat SDK's WXAPIFactory (billing). No WeChat app is here to pay with: the
// handle reports support level 0 (no WeChat installed), registers nothing and sends no request,
// so no payment is made.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public int getWXAppSupportAPI() {
				return 0;
			}

			@Override
			public boolean registerApp(String appId) {
				return false;
			}

			@Override
			public boolean sendReq(PayReq request) {
				return false;
			}
		};
	}
}
