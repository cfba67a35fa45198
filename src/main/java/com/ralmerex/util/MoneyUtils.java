package com.ralmerex.util;

import java.math.BigDecimal;

/**
 * Exact decimal arithmetic on money amounts: the doubles go through BigDecimal, so 0.1 + 0.2
 * gives 0.3.
 */
public class MoneyUtils {

	public static double add(double v1, double v2) {
		return BigDecimal.valueOf(v1).add(BigDecimal.valueOf(v2)).doubleValue();
	}

	public static double subtract(double v1, double v2) {
		return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
	}

	public static double multiply(double v1, double v2) {
		return BigDecimal.valueOf(v1).multiply(BigDecimal.valueOf(v2)).doubleValue();
	}

	/**
	 * The fee on an amount at a rate in percent (the session's feerate, e.g. 0.6 for 0.6%).
	 */
	public static double calcFee(double amount, double rate) {
		return BigDecimal.valueOf(amount).multiply(BigDecimal.valueOf(rate))
				.divide(BigDecimal.valueOf(100)).doubleValue();
	}
}
