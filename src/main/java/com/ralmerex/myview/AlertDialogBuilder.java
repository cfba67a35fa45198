/*
 * builder() inflates the layout, creates the Dialog and fixes the card width, so it must be called
 * before the setters, which use the fields it fills. Both buttons start as 取消 and 确定 with no
 * listener, so they only close the dialog until a setter replaces them. The content frame holds
 * one view at a time.
 */
package com.ralmerex.myview;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.online.R;

/**
 * Dialog around a caller's view (the wheel pickers), built in a chain:
 * new AlertDialogBuilder(ctx).builder().setTitle(..).setView(v).setNegativeButton(..)
 * .setPositiveButton(..).show(). Either button runs its listener and closes the dialog.
 */
public class AlertDialogBuilder {

	private Context context;
	private Dialog dialog;
	private TextView titleText;
	private FrameLayout contentLayout;
	private Button negButton;
	private Button posButton;

	public AlertDialogBuilder(Context context) {
		this.context = context;
	}

	public AlertDialogBuilder builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null);
		LinearLayout bgLayout = (LinearLayout) view.findViewById(R.id.llDialogBg);
		titleText = (TextView) view.findViewById(R.id.tvDialogTitle);
		contentLayout = (FrameLayout) view.findViewById(R.id.flDialogContent);
		negButton = (Button) view.findViewById(R.id.btnDialogNeg);
		posButton = (Button) view.findViewById(R.id.btnDialogPos);
		// These are only defaults: a later setNegativeButton or setPositiveButton replaces both
		// the text and the click handler.
		setNegativeButton("取消", null);
		setPositiveButton("确定", null);

		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		// 85% of the screen width
		int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
		// Example: a 1080 px wide screen gives a 918 px card; the int cast drops any fraction.
		bgLayout.setLayoutParams(new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public AlertDialogBuilder setTitle(String title) {
		titleText.setText(title);
		titleText.setVisibility(View.VISIBLE);
		return this;
	}

	public AlertDialogBuilder setView(View view) {
		// The earlier view is removed, so repeated setView calls keep only the last view.
		contentLayout.removeAllViews();
		contentLayout.addView(view);
		contentLayout.setVisibility(View.VISIBLE);
		return this;
	}

	public AlertDialogBuilder setNegativeButton(String text, View.OnClickListener listener) {
		bindButton(negButton, text, listener);
		return this;
	}

	public AlertDialogBuilder setPositiveButton(String text, View.OnClickListener listener) {
		bindButton(posButton, text, listener);
		return this;
	}

	/**
	 * The listener runs first and the dialog closes after it; with a null listener the button only
	 * closes the dialog.
	 */
	private void bindButton(Button button, String text, final View.OnClickListener listener) {
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		});
	}

	public void show() {
		dialog.show();
	}
}
