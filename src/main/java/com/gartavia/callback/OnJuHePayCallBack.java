/*
 * Payment result; success passes the channel order id as its message.
 */
package com.gartavia.callback;

public interface OnJuHePayCallBack {
	void onJuHePaySuccess(String successMsg);
	void onJuHePayFailed(String errorCode, String errorMsg, String errorExt);
}
