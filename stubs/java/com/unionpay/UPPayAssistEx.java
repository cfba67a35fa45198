// Stand-in for the UnionPay SDK's UPPayAssistEx (billing). No payment is made: startPay opens the
// PayActivity stand-in, which returns at once to the caller's onActivityResult with pay_result
// "cancel", whatever is asked.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {

	static final int REQUEST_CODE = 10;

	public static void startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
		activity.startActivityForResult(new Intent(activity, PayActivity.class), REQUEST_CODE);
	}
}
