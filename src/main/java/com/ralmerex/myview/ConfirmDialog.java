/*
 * builder() must come first: it inflates the view, creates the Dialog and wires both buttons to a
 * plain close. setTitle and setMessage only record whether any text was given. The title and
 * message views keep their inflated visibility until setLayout or show applies those flags.
 * setPositiveButton replaces the close-only handler of 确定.
 */
package com.ralmerex.myview;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.online.R;

/**
 * Confirm dialog built in a chain: new ConfirmDialog(ctx).builder().setTitle(..).setMessage(..)
 * .setPositiveButton(listener).show(). "确定" runs the listener and closes the dialog, "取消"
 * only closes it.
 */
public class ConfirmDialog {

	private Context context;
	private Dialog dialog;
	private LinearLayout bgLayout;
	private TextView titleText;
	private TextView msgText;
	private Button negButton;
	private Button posButton;
	/**
	 * This stays false until a non-empty text is set, so a dialog with no title hides the title
	 * view.
	 */
	private boolean showTitle = false;
	private boolean showMsg = false;

	public ConfirmDialog(Context context) {
		this.context = context;
	}

	public ConfirmDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null);
		bgLayout = (LinearLayout) view.findViewById(R.id.llDialogBg);
		titleText = (TextView) view.findViewById(R.id.tvDialogTitle);
		msgText = (TextView) view.findViewById(R.id.tvDialogMsg);
		negButton = (Button) view.findViewById(R.id.btnDialogNeg);
		posButton = (Button) view.findViewById(R.id.btnDialogPos);
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		};
		negButton.setOnClickListener(close);
		// Both buttons get the close-only handler by default; setPositiveButton replaces only the
		// positive one.
		posButton.setOnClickListener(close);

		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		// 85% of the screen width
		int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
		// Example: on a 720 px wide screen the card is 612 px wide.
		bgLayout.setLayoutParams(new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public ConfirmDialog setTitle(String title) {
		// Null or empty text counts as no title, and setting empty text after a real one hides the
		// title again.
		showTitle = !TextUtils.isEmpty(title);
		titleText.setText(title);
		return this;
	}

	public ConfirmDialog setMessage(String msg) {
		showMsg = !TextUtils.isEmpty(msg);
		msgText.setText(msg);
		return this;
	}

	public ConfirmDialog setPositiveText(String text) {
		posButton.setText(text);
		return this;
	}

	public ConfirmDialog setPositiveButton(final View.OnClickListener listener) {
		// The listener runs first, then the dialog closes; with a null listener 确定 only closes it.
		posButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		});
		return this;
	}

	/**
	 * Only "确定" is shown.
	 */
	public ConfirmDialog setSingleButton() {
		// The negative button is only hidden; its close handler stays wired.
		negButton.setVisibility(View.GONE);
		return this;
	}

	/**
	 * Shows the title and the message only where they were set; show() calls it too.
	 */
	public void setLayout() {
		titleText.setVisibility(showTitle ? View.VISIBLE : View.GONE);
		msgText.setVisibility(showMsg ? View.VISIBLE : View.GONE);
	}

	public void show() {
		// The flags are applied just before showing, so setTitle and setMessage may come in any
		// order after builder().
		setLayout();
		dialog.show();
	}
}
