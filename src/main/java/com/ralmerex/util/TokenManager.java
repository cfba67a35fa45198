/*
 * Refreshes OAuth-style tokens at the token endpoint in three ways and stores the results in
 * UserSession. The two static methods post a refresh_token grant, one through Volley and one
 * through FinalHttp. On success they save the new tokens or login info; on a transport failure
 * they clear the session, open WelcomeActivity and finish every activity. refreshTokenWithCallback
 * reports to the fragment given to the constructor, and when the refresh fails it falls back to
 * fetchClientToken, a client_credentials grant. All three return early with a toast when there is
 * no network.
 */
package com.ralmerex.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.LoginInfo;
import com.example.online.MyApplication;
import com.example.online.R;
import com.example.online.WelcomeActivity;

import java.util.HashMap;
import java.util.Map;

import net.afinal.FinalHttp;
import net.afinal.http.AjaxCallBack;
import net.afinal.http.AjaxParams;

/**
 * Token请求工具
 */
public class TokenManager {
	
	public interface TokenCallback{
		
		/**
		 * Receives true once tokens are stored and false otherwise; only refreshTokenWithCallback
		 * and fetchClientToken invoke it.
		 */
		void onResult(boolean isOK);
	}
	
	private TokenCallback callback = null;
	
	/**
	 * Set to true after a non-empty refresh response, and to false on empty bodies and on the
	 * failure paths of the async and callback flows.
	 */
	private static boolean refreshed = false;
	
	/**
	 * 
	 * @param fragment 需实现TokenCallback
	 */
	public TokenManager(Fragment fragment){
		
		// The cast throws ClassCastException when the fragment does not implement TokenCallback,
		// and a null fragment leaves callback null.
		this.callback = (TokenCallback)fragment;
	}
	
	/**
	 * 刷新login token或者client_credentials
	 * 服务器异常退出
	 * @param context
	 */
	public static void refreshTokenLogout(final Context context) {
		
		if(!AppUtils.isNetworkAvailable()) {
			
			AppUtils.toastRes(R.string.not_network);
			return;
		}
		
		StringRequest nr = new StringRequest(Request.Method.POST, "http://api.service.example/token",  
                new Response.Listener<String>() {

					@Override
					public void onResponse(String result) {
						
						// An empty body counts as a failure but keeps the session; only the error
						// listener logs the user out.
						if(TextUtils.isEmpty(result)) {
							
							refreshed = false;
							AppUtils.toast("服务器异常，请求刷新token失败");
						}
						else {
							
							refreshed = true;
							
							// For a logged-in user the whole body goes to parseLoginInfo.
							// Otherwise it is read as a bare token pair, which is stored only when
							// success is the string "true".
							if(!TextUtils.isEmpty(UserSession.getLoginUser())) {
								
								ResponseParser.parseLoginInfo(result);
							}
							else {
								
								LoginInfo tokenInfo = ResponseParser.parseTokenInfo(result);
								
								if(tokenInfo == null || !"true".equals(tokenInfo.getSuccess())) {
									
									//刷新token失败
									AppUtils.toast("服务器异常，请求刷新token失败");
								}
								else {
									
									
									UserSession.setAccessToken(tokenInfo.getAccess_token());
									UserSession.setRefreshToken(tokenInfo.getRefresh_token());
								}
							}
						}
					}
                }, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						
						if(!TextUtils.isEmpty(UserSession.getLoginUser())) {
							
							AppUtils.toast("登录超时，已退出登录");
						}
						// Any transport or HTTP error ends the session. The toast appears only if
						// a user was logged in, but the session is cleared and the app restarts at
						// the welcome screen in both cases.
						UserSession.clear();
						
						Intent intent = new Intent(context, WelcomeActivity.class);
				        context.startActivity(intent);
				        AppManager.getInstance().finishAll();
					}
            	}) {
            	
            	@Override  
            	protected Map<String, String> getParams() {  
            		
            	    Map<String, String> map = new HashMap<String, String>();  
            	    
            	    map.put("grant_type", "refresh_token");
            	    // Volley calls getParams when it builds the request body, so the refresh token
            	    // is read at send time, not when the request object is created.
            	    map.put("refresh_token", UserSession.getRefreshToken());
            	    
            	    return map;  
            	}
        	};
        	
        	MyApplication.getAppInstance().addToRequestQueue(nr);
	}
	
	
	/**
	 * 异步方式
	 * 刷新login token或者client_credentials
	 * 服务器异常退出
	 * @param context
	 */
	public static void refreshTokenAsync(final Context context) {
		
		if(!AppUtils.isNetworkAvailable()) {
			
			AppUtils.toastRes(R.string.not_network);
			return;
		}
		// Sends the same request and handles the outcome like refreshTokenLogout, but through
		// FinalHttp; here a success whose token parse fails produces no toast.
		AjaxParams params = new AjaxParams();
		params.put("grant_type", "refresh_token");
		params.put("refresh_token", UserSession.getRefreshToken());
		
		FinalHttp fh = new FinalHttp();
		fh.post("http://api.service.example/token", params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(int errorNo, Object object) {
				
				refreshed = false;
				
				AppUtils.logDebug("code>>>" + errorNo);
				if(object != null){
					AppUtils.logDebug("object>>>" + object.toString());
				}
				if(!TextUtils.isEmpty(UserSession.getLoginUser())) {
					
					AppUtils.toast("登录超时，已退出登录");
				}
				
				UserSession.clear();
				Intent intent = new Intent(context, WelcomeActivity.class);
		        context.startActivity(intent);
		        AppManager.getInstance().finishAll();
				super.onFailure(errorNo, object);
			}

			@Override
			public void onSuccess(Object object) {
				
				
				// A null body marks the refresh as failed; any non-null body sets refreshed to
				// true before it is parsed.
				if(object != null) {
					refreshed = true;
					
					if(!TextUtils.isEmpty(UserSession.getLoginUser())) {
						
						ResponseParser.parseLoginInfo(object.toString());
					}
					else {
						
						LoginInfo tokenInfo = ResponseParser.parseTokenInfo(object.toString());
						
						if(tokenInfo != null && "true".equals(tokenInfo.getSuccess())) {
							
							UserSession.setAccessToken(tokenInfo.getAccess_token());
							UserSession.setRefreshToken(tokenInfo.getRefresh_token());
						}
							
					}
				}
				else {
					
					refreshed = false;
					//刷新token失败
					AppUtils.toast("服务器异常，请求token失败");
				}
				
				super.onSuccess(object);
			}
			
		});
		
		
	}
	
	/**
	 * 通过监听器
	 * 刷新login token或者client_credentials
	 * @param context
	 */
	public void refreshTokenWithCallback(final Context context) {
		
		if(!AppUtils.isNetworkAvailable()) {
			
			AppUtils.toastRes(R.string.not_network);
			return;
		}
		
		StringRequest nr = new StringRequest(Request.Method.POST, "http://api.service.example/token",  
                new Response.Listener<String>() {

					@Override
					public void onResponse(String result) {
						
						// Unlike the static variants, an empty body, or a token response whose
						// success is not "true", falls back to requesting a client token instead
						// of failing.
						if(TextUtils.isEmpty(result)) {
							
							fetchClientToken();
						}
						else {
							
							if(!TextUtils.isEmpty(UserSession.getLoginUser())) {
								
								ResponseParser.parseLoginInfo(result);
								callback.onResult(true);
							}
							else {
								
								LoginInfo tokenInfo = ResponseParser.parseTokenInfo(result);
								
								// A body that cannot be parsed as token info reports false
								// straight away, with no fallback.
								if(tokenInfo == null) {
									
									callback.onResult(false);
									return;
								}
								
								if("true".equals(tokenInfo.getSuccess())) {
									
									UserSession.setAccessToken(tokenInfo.getAccess_token());
									UserSession.setRefreshToken(tokenInfo.getRefresh_token());
									callback.onResult(true);
								}
								else {
									
									fetchClientToken();
								}
							}
						}
					}
                }, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						
						// After a transport error the user session is cleared before the
						// client-credentials fallback, so the app continues as an anonymous client
						// instead of returning to the welcome screen.
						refreshed = false;
						if(!TextUtils.isEmpty(UserSession.getLoginUser())) {
							
							AppUtils.toast("登录超时，已退出登录");
						}
						
						UserSession.clear();
						fetchClientToken();
					}
            	}) {
            	
            	@Override  
            	protected Map<String, String> getParams() {  
            		
            	    Map<String, String> map = new HashMap<String, String>();  
            	    
            	    map.put("grant_type", "refresh_token");
            	    map.put("refresh_token", UserSession.getRefreshToken());
            	    
            	    return map;  
            	}
        	};
        	
        	MyApplication.getAppInstance().addToRequestQueue(nr);
	}
	
	/**
	 * 请求client_credentials
	 */
	private void fetchClientToken() {
		
		StringRequest nr = new StringRequest(Request.Method.POST, "http://api.service.example/token",  
                new Response.Listener<String>() {

					@Override
					public void onResponse(String result) {
						
						LoginInfo tokenInfo = ResponseParser.parseTokenInfo(result);
						if(tokenInfo == null) {
							
							callback.onResult(false);
							return;
						}
						else {
							
							if("true".equals(tokenInfo.getSuccess())) {
								
								// The session is wiped before the tokens are saved, so any
								// previous user data is dropped together with the old tokens.
								UserSession.clear();
								
								UserSession.setAccessToken(tokenInfo.getAccess_token());
								UserSession.setRefreshToken(tokenInfo.getRefresh_token());
								
								//获取token成功，标记为新token
								UserSession.putInt("isNew", 1);
								
								callback.onResult(true);
							}
							else {
								
								if(!TextUtils.isEmpty(tokenInfo.getMessage())) {
									
									AppUtils.toast(tokenInfo.getMessage());
								}
								
								callback.onResult(false);
							}
						}
						
					}
                }, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						
						// The callback hears false before the error is examined. A missing error,
						// response or body, or empty text, each ends in the generic data_fail
						// toast; only a non-empty body, decoded with the platform default charset,
						// reaches handleLoginError.
						callback.onResult(false);
						if (error == null) {
							
							AppUtils.toastRes(R.string.data_fail);
							return;
						}
						
						if (error.networkResponse == null) {
							
							AppUtils.toastRes(R.string.data_fail);
							return;
						}
						
						if (error.networkResponse.data == null) {
							
							AppUtils.toastRes(R.string.data_fail);
							return;
						}
						
						byte[] htmlBodyBytes = error.networkResponse.data;
						AppUtils.logDebug("strMsg>>>" + error.toString());
						if(TextUtils.isEmpty(new String(htmlBodyBytes))) {
							
							AppUtils.toastRes(R.string.data_fail);
							return;
						}
						
						AppUtils.logDebug("strMsg>>>" + new String(htmlBodyBytes));
						ResponseParser.handleLoginError(new String(htmlBodyBytes));
					}
            	}) {
            	
            	@Override  
            	protected Map<String, String> getParams() {  
            		
            	    Map<String, String> map = new HashMap<String, String>();  
            	    map.put("grant_type", "client_credentials");
            	    map.put("client_id", "YOUR_CLIENT_ID");
            	    map.put("client_secret", "YOUR_CLIENT_SECRET");
            	    
            	    return map;  
            	}
        	};
        	
        	MyApplication.getAppInstance().addToRequestQueue(nr);
	}
}
