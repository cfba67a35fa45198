/*
 * Lets the user withdraw part of an available balance to a bank card. onRetry takes the card from
 * UserSession or, when none is cached, fetches the user's cards and picks one; refreshBankCard
 * shows it or an add-card prompt and sets noBankCard. A watcher on the amount field trims and caps
 * input and previews the fee from the session's feerate. Saving validates the input and opens a
 * PasswordDialog built by ensureLoadPage; the entered password triggers withdraw, which POSTs the
 * request and closes the screen on success.
 */
package com.ralmerex.home;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.Bank;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.set.PaymentPwdActivity;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.MoneyUtils;
import com.ralmerex.util.PasswordDialog;
import com.ralmerex.util.PayPasswordBuilder;
import com.ralmerex.util.ResponseParser;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UserSession;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述：提现<br>
 */
public class WithdrawalsActivity extends BaseActivity2 implements View.OnClickListener {

	private RelativeLayout bankCardLayout;

	private EditText priceEdit;
	private PasswordDialog pwdDialog;
	private double availableMoney;

	private int bankId;// 当前银行卡ID
	private Bank bank;
	private List<Bank> bankList;

	private TextView feeText;
	private LinearLayout feeLayout;
	private String feeRate = "0";// "0" (no fee) when the session has no feerate
	private String maxMoneyText;

	private TextView addCardText;
	private ImageView bankLogo;
	private TextView bankNameText;
	private TextView bankCardNoText;

	/**
	 * True when no card is shown; a tap on the card row then opens BankEditActivity instead of
	 * BankSelectActivity.
	 */
	private boolean noBankCard;

	@Override
	protected void initViews() {
		titleView.setText("提现");
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setText("保存");
		saveButton.setOnClickListener(this);
	}

	@Override
	protected View createSuccessView() {
		View view = AppUtils.inflateLayout(com.example.online.R.layout.aty_withdrawals);
		handleClick(view);
		return view;
	}

	@Override
	protected void handleClick(View view) {
		// The session's feerate replaces the "0" default only when non-empty; it must parse as a
		// double, since it is parsed below and on every keystroke.
		if (!TextUtils.isEmpty(UserSession.getString("feerate"))) {

			feeRate = UserSession.getString("feerate");

		}
		addCardText = (TextView) view.findViewById(com.example.online.R.id.tvNewCard);
		bankLogo = (ImageView) view.findViewById(com.example.online.R.id.ivBankLogo);
		bankNameText = (TextView) view.findViewById(com.example.online.R.id.tvBankName);
		bankCardNoText = (TextView) view.findViewById(com.example.online.R.id.tvBankCardno);

		bankCardLayout = (RelativeLayout) view.findViewById(com.example.online.R.id.rlBankCard);
		bankCardLayout.setOnClickListener(this);

		priceEdit = (EditText) view.findViewById(com.example.online.R.id.etPrice);
		feeLayout = (LinearLayout) view.findViewById(com.example.online.R.id.llFee);

		feeText = (TextView) view.findViewById(com.example.online.R.id.tvFee);
		// A zero rate hides the fee row, and the watcher below then skips fee updates.
		if (Double.parseDouble(feeRate) == 0) {
			feeLayout.setVisibility(View.GONE);
		}
		// Each setText inside this watcher fires onTextChanged again with the corrected text, so
		// every rewrite below is re-checked before the outer call continues.
		priceEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				AppUtils.logDebug(">>>" + s);
				AppUtils.logDebug(">>>" + start);
				AppUtils.logDebug(">>>" + before);
				AppUtils.logDebug(">>>" + count);
				// 保留两位小数
				if (TextUtils.isEmpty(s)) {
					feeText.setText("0.00");
					return;
				}
				String num = s.toString();
				if (num.equals(".")) {// 以点开始修改为0.
					num = "0.";
					// After this rewrite num is "0.", which parses as 0.
					priceEdit.setText(num);
					priceEdit.setSelection(num.length());
				}
				if (num.contains(".")) {// 最多两位小数
					// Keeps at most two digits after the point: for "12.345" the point is at 2,
					// start_flag is 5, which is below the length 6, so the text becomes "12.34".
					int start_flag = num.indexOf(".") + 3;
					if (start_flag < num.length()) {
						num = num.substring(0, start_flag);
						priceEdit.setText(num);
						priceEdit.setSelection(num.length());
					}
				}
				// 精确控制已有的余额
				if (Double.parseDouble(num) > availableMoney) {
					// Input above the balance is replaced by the formatted maximum, e.g. typing
					// 150 with 100 available sets the text to maxMoneyText; the fee below is then
					// computed from this replaced text, since it reads priceEdit rather than num.
					AppUtils.toast("最多只能提现￥" + maxMoneyText);
					priceEdit.setText(maxMoneyText);
					priceEdit.setSelection(maxMoneyText.length());
				}
				// 动态手续费
				if (Double.parseDouble(feeRate) != 0) {
					// "0" and "0." are treated as a zero fee without calling calcFee.
					if (num.equals("0") || num.equals("0.")) {
						feeText.setText("0.00");
					} else {// 格式化后小于实际手续费时加0.01
						double fee = MoneyUtils.calcFee(
								Double.parseDouble(priceEdit.getText().toString()),
								Double.parseDouble(feeRate));
						double realFee = 0;// 真正的手续费，最多50
						// If formatting rounded the fee down, 0.01 is added so the shown fee
						// rounds up; for example, if formatPrice turns 1.234 into 1.23, the fee
						// shown is 1.24.
						if (Double.parseDouble(AppUtils.formatPrice(fee)) < fee) {// 精确度计算会把值减小
							realFee = MoneyUtils.add(Double.parseDouble(AppUtils.formatPrice(fee)),
									0.01);// 加0.01,有误差
						} else {
							realFee = Double.parseDouble(AppUtils.formatPrice(fee));// 没有误差
						}
						// 判断是否超过50，是：update为50；
						if (realFee > 50) {
							// The cap is shown as the plain text "50", without decimals.
							feeText.setText("50");
						} else {
							feeText.setText(realFee + "");
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Defaults to 0 when the extra is missing, so then any positive amount exceeds it and is
		// replaced by maxMoneyText.
		availableMoney = getIntent().getDoubleExtra("money", 0.0);

		// maxMoneyText is both the hint and the text the watcher substitutes for an amount over
		// the balance.
		maxMoneyText = AppUtils.formatPrice(availableMoney);
		priceEdit.setHint("可转出金额：￥" + maxMoneyText);
	}

	/**
	 * 刷新银行卡信息
	 */
	private void refreshBankCard() {

		if (bank != null) {
			// bankId is what withdraw sends, so it follows whichever card is shown.
			bankId = bank.getBank_id();
			bankNameText.setText(bank.getBank_name());
			String cardno = bank.getBank_cardno();
			// The card number needs at least four characters here; only its last four are shown.
			String lastName = cardno.substring(cardno.length() - 4, cardno.length());
			bankCardNoText.setText("尾号" + lastName);
			addCardText.setVisibility(View.GONE);
			bankLogo.setVisibility(View.VISIBLE);
			bankNameText.setVisibility(View.VISIBLE);
			bankCardNoText.setVisibility(View.VISIBLE);
			// 显示不同的银行
			if (bank.getBank_name().equals("工商银行")) {
				bankLogo.setBackgroundResource(com.example.online.R.drawable.icon_bank_gsyh);
			} else if (bank.getBank_name().equals("中国银行")) {
				bankLogo.setBackgroundResource(com.example.online.R.drawable.icon_bank_zgyh);
			} else if (bank.getBank_name().equals("建设银行")) {
				bankLogo.setBackgroundResource(com.example.online.R.drawable.icon_bank_jsyh);
			} else if (bank.getBank_name().equals("农业银行")) {
				bankLogo.setBackgroundResource(com.example.online.R.drawable.icon_bank_nyyh);
			} else if (bank.getBank_name().equals("招商银行")) {
				bankLogo.setBackgroundResource(com.example.online.R.drawable.icon_bank_zsyh);
			} else if (bank.getBank_name().equals("交通银行")) {
				bankLogo.setBackgroundResource(com.example.online.R.drawable.icon_bank_jtyh);
			} else if (bank.getBank_name().equals("中信银行")) {
				bankLogo.setBackgroundResource(com.example.online.R.drawable.icon_bank_zxyh);
			} else if (bank.getBank_name().equals("光大银行")) {
				bankLogo.setBackgroundResource(com.example.online.R.drawable.icon_bank_gdyh);
			} else if (bank.getBank_name().equals("华夏银行")) {
				bankLogo.setBackgroundResource(com.example.online.R.drawable.icon_bank_hxyh);
			} else if (bank.getBank_name().equals("民生银行")) {
				bankLogo.setBackgroundResource(com.example.online.R.drawable.icon_bank_msyh);
			} else if (bank.getBank_name().equals("广发银行")) {
				bankLogo.setBackgroundResource(com.example.online.R.drawable.icon_bank_gfyh);
			} else if (bank.getBank_name().equals("兴业银行")) {
				bankLogo.setBackgroundResource(com.example.online.R.drawable.icon_bank_xyyh);
			} else if (bank.getBank_name().equals("平安银行")) {
				bankLogo.setBackgroundResource(com.example.online.R.drawable.icon_bank_payh);
			} else if (bank.getBank_name().equals("浦东发展银行")) {
				bankLogo.setBackgroundResource(com.example.online.R.drawable.icon_bank_pdfzyh);
			} else if (bank.getBank_name().equals("邮政储蓄银行")) {
				bankLogo.setBackgroundResource(com.example.online.R.drawable.icon_bank_yzcxyh);
			}
			noBankCard = false;
		} else {
			addCardText.setVisibility(View.VISIBLE);
			bankCardNoText.setVisibility(View.GONE);
			bankNameText.setVisibility(View.GONE);
			bankLogo.setVisibility(View.GONE);
			noBankCard = true;
		}
	}

	@Override
	protected void onRetry() {
		// A card cached in UserSession is used without a request; only when none is cached does
		// loadBankCards fetch the list. The network check still runs first in both cases.
		bank = UserSession.getBank();
		hideLoadPage();
		// 检查网络是否可用
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.toastRes(com.example.online.R.string.not_network);
			showErrorPage();
			return;
		}
		if (bank == null) {
			loadBankCards();// 加载银行卡
		} else {
			showSuccessPage();
			refreshBankCard();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.example.online.R.id.rlBankCard:
			if (noBankCard) {
				Intent intent = new Intent(this, BankEditActivity.class);
				intent.putExtra("flag", flagNewCard);
				startActivity(intent);
			} else {
				startActivity(new Intent(this, BankSelectActivity.class));
			}
			break;
		case com.example.online.R.id.btnSave:
			// 检查网络是否可用
			if (!AppUtils.isNetworkAvailable()) {
				AppUtils.toastRes(com.example.online.R.string.not_network);
				return;
			}
			// 数据验证
			if (bank == null) {
				AppUtils.toast("请先添加银行卡");
				return;
			}

			// Checks run in order: network, card, non-empty amount, then 0 < amount <=
			// availableMoney; the first failure toasts and stops.
			if (TextUtils.isEmpty(priceEdit.getText().toString())) {
				AppUtils.toast("请输入提现金额");
				return;
			}
			if (Double.parseDouble(priceEdit.getText().toString()) <= 0
					|| Double.parseDouble(priceEdit.getText().toString()) > availableMoney) {
				AppUtils.toast("输入的金额不在可提现范围内");
				return;
			}
			// The dialog's content comes from ensureLoadPage, whose callbacks use pwdDialog, so
			// the field is set before the dialog is shown.
			pwdDialog = new PasswordDialog(this, ensureLoadPage());
			pwdDialog.show();
			break;

		default:
			break;
		}
	}

	/**
	 * 提交提现申请
	 * 
	 * @param pwd
	 */
	public void withdraw(final String pwd) {
		LoadingDialog.show(context);
		StringRequest request = new StringRequest(Request.Method.POST, "https://api.shop.example/api/Profitcash/Add",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LoadingDialog.dismiss();
						// A non-empty body is parsed into a ResultMessage whose content is always
						// toasted; only type "Success" broadcasts czy.ACTION_ASSETS and closes the
						// screen.
						if (!TextUtils.isEmpty(response)) {
							AppUtils.logDebug("返回结果：" + response);
							ResultMessage msg = ResponseParser.fromJson(response,ResultMessage.class);
							AppUtils.toast(msg.getContent());
							if ("Success".equals(msg.getType())) {
								sendBroadcast(new Intent("czy.ACTION_ASSETS"));
								finish();
							}
						}else{
							AppUtils.toast("提交失败！");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LoadingDialog.dismiss();
						// HTTP 401 goes to TokenManager.refreshTokenLogout; every other failure,
						// with or without a response, toasts data_fail.
						if (error != null && error.networkResponse != null) {
							if (error.networkResponse.statusCode == 401) {
								TokenManager.refreshTokenLogout(context);
							} else {
								AppUtils.toastRes(com.example.online.R.string.data_fail);
							}
						} else {
							AppUtils.toastRes(com.example.online.R.string.data_fail);
						}
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> mapHeader = new HashMap<String, String>();
				mapHeader.put("Authorization", "Bearer " + UserSession.getToken());
				return mapHeader;
			};

			@Override
			protected Map<String, String> getParams() {
				// Volley builds the form body from this map when it sends the request, so money is
				// read from priceEdit at that moment and bankId is the card current then.
				Map<String, String> postMap = new HashMap<String, String>();
				postMap.put("user_id", ""+ UserSession.getUserId());
				postMap.put("bank_id", "" + bankId);
				postMap.put("money", "" + priceEdit.getText().toString());
				postMap.put("cashpwd", "" + pwd);
				return postMap;
			};
		};
		MyApplication.getAppInstance().addToRequestQueue(request);

	}

	/**
	 * 加载银行卡信息
	 */
	private void loadBankCards() {
		String param = "?user_id=" + UserSession.getUserId();
		StringRequest request = new StringRequest("https://api.shop.example/api/UsersBank/GetList" + param,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						showSuccessPage();
						if (TextUtils.isEmpty(response)) {
							showErrorPage();
							AppUtils.toastRes(com.example.online.R.string.data_fail);
							return;
						}
						AppUtils.logDebug("返回结果：" + response);
						bankList = ResponseParser.parseBanks(response);
						// With no cards, bank stays null and refreshBankCard shows the add-card
						// prompt.
						if (bankList == null || bankList.size() == 0) {
							refreshBankCard();
							return;
						}
						// The first card with is_default 1 is chosen; if none has it, the first
						// card in the list is used. The chosen card is not written to UserSession.
						for (int i = 0; i < bankList.size(); i++) {
							if (bankList.get(i).getIs_default() == 1) {
								bank = bankList.get(i);
								break;
							}
						}
						if (bank == null) {
							bank = bankList.get(0);
						}
						AppUtils.logDebug("返回：" + bankList.size());
						refreshBankCard();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showErrorPage();
						if (error != null && error.networkResponse != null) {
							if (error.networkResponse.statusCode == 401) {
								TokenManager.refreshTokenLogout(context);
							} else {
								AppUtils.toastRes(com.example.online.R.string.data_fail);
							}
						} else {
							AppUtils.toastRes(com.example.online.R.string.data_fail);
						}
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> mapHeader = new HashMap<String, String>();
				mapHeader.put("Authorization", "Bearer " + UserSession.getToken());
				return mapHeader;
			};
		};
		MyApplication.getAppInstance().addToRequestQueue(request);
	}

	// 输密码
	protected View ensureLoadPage() {
		// Builds the password input view for the withdrawal dialog. Entering a password or
		// cancelling dismisses the dialog and clears pwdDialog, and only an entered password calls
		// withdraw; the forgot-password action opens PaymentPwdActivity and leaves the dialog
		// open.
		PayPasswordBuilder ppb = PayPasswordBuilder.create(WithdrawalsActivity.this,
				new PayPasswordBuilder.OnPasswordListener() {

					@Override
					public void onPasswordInput(String text) {
						pwdDialog.dismiss();
						pwdDialog = null;
						// 确定
						withdraw(text);
					}

					@Override
					public void onCancel() {
						pwdDialog.dismiss();
						pwdDialog = null;
					}

					@Override
					public void onForgotPassword() {
						startActivity(new Intent(context, PaymentPwdActivity.class));
					}
				});
		return ppb.build();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The bank parcel from the new intent replaces the current card; only a non-null one is
		// saved to UserSession and redrawn.
		bank = intent.getExtras().getParcelable("bank");
		if (bank != null) {
			UserSession.setBank(bank);
			refreshBankCard();
		}
		super.onNewIntent(intent);
	}
	@Override
	protected View createEmptyView() {
		return AppUtils.inflateLayout(com.example.online.R.layout.loadpage_empty);
	}

	/**
	 * Sent as the flag extra when opening BankEditActivity to add a first card.
	 */
	private final int flagNewCard = -6;
}
