package com.ralmerex.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.example.online.R;

/**
 * A bottom dialog over the full width that hosts a given view, such as the payment password pad
 * of PayPasswordBuilder.
 */
public class PasswordDialog extends Dialog {

	public PasswordDialog(Context context, View contentView) {
		super(context, R.style.ActionSheetDialogStyle);
		setContentView(contentView);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
