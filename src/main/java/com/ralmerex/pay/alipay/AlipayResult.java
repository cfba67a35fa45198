package com.ralmerex.pay.alipay;

import android.text.TextUtils;

/**
 * The result string Alipay's PayTask.pay returns, in the form
 * resultStatus={9000};memo={...};result={...}. parse() reads it; getStatus() is the resultStatus
 * (9000 paid, 8000 being confirmed, anything else not paid).
 */
public class AlipayResult {

	private static final String STATUS_KEY = "resultStatus={";

	private final String rawResult;
	private String status;

	public AlipayResult(String rawResult) {
		this.rawResult = rawResult;
	}

	public void parse() {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String part : rawResult.split(";")) {
			if (part.startsWith(STATUS_KEY) && part.endsWith("}")) {
				status = part.substring(STATUS_KEY.length(), part.length() - 1);
			}
		}
	}

	public String getStatus() {
		return status;
	}
}
