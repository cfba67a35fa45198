// Stand-in for the Alipay SDK's PayTask (billing). No payment is made: pay() answers, in the
// SDK's result format, status 6001, the payment not completed (cancelled), whatever is asked.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean showLoading) {
		return "resultStatus={6001};memo={支付未完成};result={}";
	}
}
