/*
 * Static Unity bridge; each method posts one message to a fixed GameObject, so results reach the
 * game only as strings to be split on '|'.
 */
package com.lorbevel.unity;

import android.text.TextUtils;

import com.unity3d.player.UnityPlayer;

/**
 * Sends each result to the game's SDK GameObject: the method name is this method's name, the
 * message its arguments joined by '|'.
 */
public class Unity2Android {
	/**
	 * The GameObject that receives every message; the tests read calls back as
	 * SdkManager.method(...).
	 */
	private static final String GAME_OBJECT = "SdkManager";

	/**
	 * Arguments are joined by their string forms, e.g. paymentCallback(0, "2_unpaid_null") sends
	 * 0|2_unpaid_null; a '|' inside an argument looks like an extra field to the receiver.
	 */
	private static void send(String method, Object... args) {
		UnityPlayer.UnitySendMessage(GAME_OBJECT, method, TextUtils.join("|", args));
	}

	public static void setCpServerId(String serverId) { send("setCpServerId", serverId); }
	/**
	 * The float becomes its decimal string, e.g. 0.57.
	 */
	public static void setBattleryPower(float power) { send("setBattleryPower", power); }
	/**
	 * Sent in this order: channel user id, token, JuHe user id.
	 */
	public static void loginCallback(String channelUserId, String token, String juHeUserId) { send("loginCallback", channelUserId, token, juHeUserId); }
	public static void logoutCallback() { send("logoutCallback"); }
	public static void paymentCallback(int result, String msg) { send("paymentCallback", result, msg); }
	public static void fbShareCallback(int result, String msg) { send("fbShareCallback", result, msg); }
	public static void requestStoragePermissionCallback(String result) { send("requestStoragePermissionCallback", result); }
	public static void ApplySuperVipCallback(int result, String msg) { send("ApplySuperVipCallback", result, msg); }
	/**
	 * Sends only the integer, e.g. 1 once a super VIP has been applied.
	 */
	public static void CheckSuperVipStatusCallback(int result) { send("CheckSuperVipStatusCallback", result); }
}
