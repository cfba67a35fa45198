/*
 * Inflates the payment password layout and forwards each of its three clicks to the single
 * callback given at creation. The helper keeps no other state, and every build() call returns a
 * new view with its own listeners.
 */
package com.ralmerex.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.example.online.R;

/**
 * Builds the payment password view: the password field, "忘记密码", 取消 and 确定, which report
 * to a PayPwdCallback. PayPwdHelper.create(context, callback).build() gives the view.
 */
public class PayPwdHelper {

	public interface PayPwdCallback {
		void onConfirm(String pwd);

		void onCancel();

		void onForgetPwd();
	}

	private Context context;
	private PayPwdCallback callback;

	private PayPwdHelper(Context context, PayPwdCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public static PayPwdHelper create(Context context, PayPwdCallback callback) {
		return new PayPwdHelper(context, callback);
	}

	public View build() {
		// With a null parent the root is not attached anywhere, so the caller adds the returned
		// view to its own dialog or container.
		View view = LayoutInflater.from(context).inflate(R.layout.pay_pwd_view, null);
		final EditText pwdEdit = (EditText) view.findViewById(R.id.etPayPwd);
		view.findViewById(R.id.btnPwdConfirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pwd = pwdEdit.getText().toString();
				// An empty field stops here with a toast, so onConfirm is never called with an
				// empty password.
				if (TextUtils.isEmpty(pwd)) {
					AppUtils.toast("请输入支付密码");
					return;
				}
				callback.onConfirm(pwd);
			}
		});
		view.findViewById(R.id.btnPwdCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onCancel();
			}
		});
		view.findViewById(R.id.tvForgetPwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onForgetPwd();
			}
		});
		return view;
	}
}
