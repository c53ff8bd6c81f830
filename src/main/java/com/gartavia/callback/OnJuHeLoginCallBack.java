/*
 * Login outcome and logout notice; JuHeSdk passes null as errorExt and "logout" as the logout
 * message.
 */
package com.gartavia.callback;

import com.gartavia.utils.JuHeUserInfo;

public interface OnJuHeLoginCallBack {
	void onJuHeLoginSuccess(JuHeUserInfo userInfo);
	void onJuHeLoginFailed(String errorCode, String errorMsg, String errorExt);
	void onJuHeLogoutSuccess(String exitMsg);
}
