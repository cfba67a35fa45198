package com.ralmerex.myview;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.example.online.R;

/**
 * The app's modal loading spinner. One spinner at a time: show() replaces a spinner that is
 * still up, so a single dismiss() always closes it; dismiss() does nothing when none is showing.
 */
public class LoadingDialog {

	private static Dialog dialog;

	public static void show(Context context) {
		show(null, context);
	}

	public static void show(String message, Context context) {
		dismiss();
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
		if (!TextUtils.isEmpty(message)) {
			((TextView) view.findViewById(R.id.tvLoadingMsg)).setText(message);
		}
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public static void dismiss() {
		if (dialog == null) {
			return;
		}
		try {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (IllegalArgumentException e) {
			// The Activity that showed it is already gone, and its window with it.
		}
		dialog = null;
	}
}
