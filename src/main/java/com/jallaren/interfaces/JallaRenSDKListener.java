/*
 * Channel results that JallaRenSDKImp reports and that JuHeSdk's listener turns into JuHe
 * callbacks.
 */
package com.jallaren.interfaces;

public interface JallaRenSDKListener {
	void onInitSuccess();
	void onInitFail(int code, String msg);
	void onLoginSuccess(String userId, String userName, String token);
	void onLoginFail(int code, String msg);
	void onLogout();
	void onPaySuccess(String orderId);
	void onPayFail(int code, String msg);
}
