/*
 * Keeps SDK account, role, payment, push-token and option values in one shared object of public
 * mutable fields. The class has no logic beyond creating that object lazily, so every caller that
 * gets it through instance() reads and writes the same fields.
 */
package com.jallaren.model;

import android.app.Activity;

import org.json.JSONObject;

public class JallaRenStatus {
	public String roleId;
	public String roleLevel;
	public String roleCreateTime;
	public String roleName;
	public String serverId;
	public String serverName;
	public String roleVip;
	public String rolePower;

	public String sdkUserId;
	public String sdkUserName;
	public String sdkUserRegTime;
	public String sdkUserRegType;
	public String sdkUserLoginTime;
	public String sdkUserLoginType;
	public String sdkAppId;
	public String productId;

	public boolean firstPay;
	public String amount;
	public String payType;
	public String payTime;
	public String firstPayTime;
	public String lastPayTime;
	public String totalPayTimes;
	public String totalPayAmount;
	
	public String pushToken;

	public String orderId;
	public String orderCurrency;
	public boolean isRegister;
	public boolean is_exit;
	public boolean isOpenNotice;
	public boolean isOpenPicCodeAuth;
	public boolean isOpenEmailCodeAuth;

	public Activity currentActivity;
	public Activity mainActivity;

	public JSONObject userData;
	public JSONObject publicData;

	private static JallaRenStatus status;

	/**
	 * Creates the object on the first call and returns that same object on every later call.
	 */
	public static JallaRenStatus instance() {
		if (status == null) {
			status = new JallaRenStatus();
		}
		return status;
	}


}
