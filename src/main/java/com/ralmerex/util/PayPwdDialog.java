/*
 * Wraps a Dialog in AlertDialogStyle around the given view; outside touches do not close it, so
 * the caller closes it with dismiss.
 */
package com.ralmerex.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.example.online.R;

/**
 * The dialog that holds the payment password view PayPwdHelper builds.
 */
public class PayPwdDialog {

	private Dialog dialog;

	public PayPwdDialog(Context context, View content) {
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(content);
		dialog.setCanceledOnTouchOutside(false);
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
