// Stand-in for the JallaRen platform servers, which can't be reached from here: device sign-in,
// billing (unpaid unless a test calls setPaid) and analytics (logged under tag "JallaRenPlatform").
package com.jallaren.platform;

import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class JallaRenPlatform {
	private static final String TAG = "JallaRenPlatform";
	private static JallaRenPlatform platform;
	private final Map<String, Map<String, Object>> accounts = new HashMap<String, Map<String, Object>>();
	private boolean paid;
	private int orders;

	public static JallaRenPlatform instance() {
		if (platform == null) platform = new JallaRenPlatform();
		return platform;
	}

	/** Registers the device on its first sign-in. */
	public JSONObject signIn(String deviceId) {
		Map<String, Object> answer = new HashMap<String, Object>();
		String now = String.valueOf(System.currentTimeMillis());
		Map<String, Object> account = accounts.get(deviceId);
		answer.put("is_register", account == null);
		if (account == null) {
			account = new HashMap<String, Object>();
			account.put("user_id", String.valueOf(1000001 + accounts.size()));
			account.put("user_name", "guest_" + deviceId);
			account.put("reg_time", now);
			account.put("reg_type", "device");
			accounts.put(deviceId, account);
		}
		answer.putAll(account);
		answer.put("login_time", now);
		answer.put("login_type", "device");
		answer.put("token", UUID.randomUUID().toString());
		Log.d(TAG, "signIn " + deviceId + " -> " + answer);
		return new JSONObject(answer);
	}

	/**
	 * Returns the order id of a paid order, or null while unpaid.
	 */
	public String bill(JSONObject order) {
		Log.d(TAG, "bill " + order + " -> " + (paid ? "paid" : "unpaid"));
		return paid ? "JR" + (++orders) : null;
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	public void track(String event, JSONObject properties) {
		Log.d(TAG, "track " + event + " " + properties);
	}

	public void setUserProperties(JSONObject properties) {
		Log.d(TAG, "user_set " + properties);
	}
}
