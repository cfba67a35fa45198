package com.ralmerex.myview;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.example.online.R;

/**
 * The dialog the share SDK shows while a share is under way (it is handed to umeng's
 * Config.dialog): the loading spinner with "正在分享...".
 */
public class ShareDialog {

	public static Dialog create(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
		((TextView) view.findViewById(R.id.tvLoadingMsg)).setText("正在分享...");
		Dialog dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
