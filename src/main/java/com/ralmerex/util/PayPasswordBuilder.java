/*
 * Inflates the payment password pad into a View and wires it to an OnPasswordListener. The text
 * field reports its content once it is six characters long, and the cancel and forgot buttons
 * forward to the listener. The caller puts the returned view in a dialog and decides what each
 * event does.
 */
package com.ralmerex.util;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.example.online.R;

/**
 * Builds the payment password pad: six digits, "取消" and "忘记密码？". The sixth digit hands the
 * password to the listener.
 */
public class PayPasswordBuilder {

	/** Length of a payment password. */
	private static final int PASSWORD_LENGTH = 6;

	private Activity activity;
	private OnPasswordListener listener;

	/**
	 * Private, so create is the only way to build one; the listener is called without a null
	 * check, so it must be given.
	 */
	private PayPasswordBuilder(Activity activity, OnPasswordListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public static PayPasswordBuilder create(Activity activity, OnPasswordListener listener) {
		return new PayPasswordBuilder(activity, listener);
	}

	public View build() {
		View view = AppUtils.inflateLayout(activity, R.layout.pay_password_pad);
		final EditText pwdEdit = (EditText) view.findViewById(R.id.etPwd);
		pwdEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Fires each time the length becomes exactly six, so deleting a digit and typing
				// another reports the password again.
				if (s.length() == PASSWORD_LENGTH) {
					listener.onPasswordInput(s.toString());
				}
			}
		});
		view.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onCancel();
			}
		});
		view.findViewById(R.id.tvForgot).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onForgotPassword();
			}
		});
		return view;
	}

	public interface OnPasswordListener {
		void onPasswordInput(String pwd);

		void onCancel();

		void onForgotPassword();
	}
}
