/*
 * Wraps one private SharedPreferences file in static getters and setters. Each call looks the file
 * up again through AppUtils' context, so that context must be available before first use. Writes
 * use commit(), which writes to disk before returning. Address and Bank objects are stored as Gson
 * JSON strings.
 */
package com.ralmerex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ralmerex.model.Address;
import com.ralmerex.model.Bank;

/**
 * The session and settings kept between starts: tokens, the logged-in user, caches and counters,
 * in the app's SharedPreferences.
 */
public class UserSession {

	private static final String PREFS_NAME = "user_session";
	private static final String ACCESS_TOKEN = "access_token";
	private static final String REFRESH_TOKEN = "refresh_token";
	private static final String USER_ID = "userId";
	private static final String REAL_NAME = "realName";
	private static final String LOGIN_USER = "loginUser";
	private static final String USER_CACHE = "userCache";
	private static final String USER_RECORDS = "userRecords";
	private static final String DEFAULT_ADDRESS = "defaultAddress";
	private static final String DEFAULT_BANK = "defaultBank";

	/**
	 * For the same name, Android returns the same SharedPreferences instance, so looking it up on
	 * every call does not reload the file.
	 */
	private static SharedPreferences prefs() {
		return AppUtils.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Returns null for a key that was never stored or has been removed.
	 */
	public static String getString(String key) {
		return prefs().getString(key, null);
	}

	public static void putString(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	public static int getInt(String key, int defValue) {
		return prefs().getInt(key, defValue);
	}

	public static void putInt(String key, int value) {
		prefs().edit().putInt(key, value).commit();
	}

	public static void remove(String key) {
		prefs().edit().remove(key).commit();
	}

	/**
	 * Removes every key in this file at once: the tokens, user fields, caches and counters such as
	 * imgSize.
	 */
	public static void clear() {
		prefs().edit().clear().commit();
	}

	public static String getToken() {
		return getString(ACCESS_TOKEN);
	}

	public static void setAccessToken(String token) {
		putString(ACCESS_TOKEN, token);
	}

	public static String getRefreshToken() {
		return getString(REFRESH_TOKEN);
	}

	public static void setRefreshToken(String token) {
		putString(REFRESH_TOKEN, token);
	}

	/**
	 * The header value afinal's requests carry: the access token.
	 */
	public static String getHeaders() {
		return getToken();
	}

	/**
	 * Empty when nobody is logged in.
	 */
	public static String getUserId() {
		// A missing id becomes "", so callers can compare the result without checking for null.
		String userId = getString(USER_ID);
		return userId == null ? "" : userId;
	}

	public static void setUserId(String userId) {
		putString(USER_ID, userId);
	}

	/**
	 * "userName" is a literal key with no constant. Other code writes it through putString.
	 */
	public static String getUserName() {
		return getString("userName");
	}

	public static String getRealName() {
		return getString(REAL_NAME);
	}

	public static void setRealName(String realName) {
		putString(REAL_NAME, realName);
	}

	/**
	 * The account the user logged in with; empty when logged out.
	 */
	public static String getLoginUser() {
		return getString(LOGIN_USER);
	}

	public static void setLoginUser(String loginUser) {
		putString(LOGIN_USER, loginUser);
	}

	/**
	 * Returns the stored string itself, typed as Object.
	 */
	public static Object getUserCache() {
		return getString(USER_CACHE);
	}

	public static void clearUserCache() {
		remove(USER_CACHE);
	}

	public static Object getUserRecords() {
		return getString(USER_RECORDS);
	}

	public static void clearUserRecords() {
		remove(USER_RECORDS);
	}

	public static Address getDefaultAddress() {
		// When nothing is stored, Gson receives null and returns null, so callers get null rather
		// than an empty Address.
		return new Gson().fromJson(getString(DEFAULT_ADDRESS), Address.class);
	}

	public static void saveAddress(Address address) {
		putString(DEFAULT_ADDRESS, new Gson().toJson(address));
	}

	public static void clearDefaultAddress() {
		remove(DEFAULT_ADDRESS);
	}

	public static Bank getBank() {
		// As with the address, this is null when no bank has been saved.
		return new Gson().fromJson(getString(DEFAULT_BANK), Bank.class);
	}

	public static void setBank(Bank bank) {
		putString(DEFAULT_BANK, new Gson().toJson(bank));
	}

	public static void clearDefaultBank() {
		remove(DEFAULT_BANK);
	}
}
