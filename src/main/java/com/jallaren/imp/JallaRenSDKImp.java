/*
 * Channel-side singleton that keeps user, role and order state in the shared JallaRenStatus.
 * initImp must come first: it stores the listener that login, logout and pay report to, records
 * the activity and reads the app id. Every analytics event goes through track, which adds the
 * accumulated public data before handing the properties to JallaRenPlatform. Facebook share
 * results return through onActivityResultImp, and web pages open in dialogs on the activity that
 * the lifecycle methods last recorded.
 */
package com.jallaren.imp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.jallaren.controller.JallaRenPermissionCtrl;
import com.jallaren.interfaces.JallaRenSDKListener;
import com.jallaren.interfaces.JallaRenShareCallBack;
import com.jallaren.model.JallaRenStatus;
import com.jallaren.platform.JallaRenPlatform;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class JallaRenSDKImp {
	/**
	 * Marks share requests, so other activity results are ignored.
	 */
	private static final int SHARE_REQUEST_CODE = 0x4a52;
	private static JallaRenSDKImp imp;
	/**
	 * Set by initImp; login, logout and pay report to it, so initImp must run first.
	 */
	private JallaRenSDKListener listener;
	/**
	 * At most one share awaits its result; a newer share replaces it.
	 */
	private JallaRenShareCallBack shareCallBack;
	/**
	 * The open user center dialog, or null.
	 */
	private Dialog userCenter;

	public static JallaRenSDKImp instance() {
		if (imp == null) imp = new JallaRenSDKImp();
		return imp;
	}

	/**
	 * The result comes later on the main thread, as from a network call.
	 */
	public void initImp(Activity activity, final JallaRenSDKListener listener) {
		// Activity and listener are kept before the app id is read.
		this.listener = listener;
		onCreate(activity);
		JallaRenStatus.instance().sdkAppId = metaData(activity, "JALLAREN_APP_ID");
		// The posted task reads sdkAppId when it runs; a null id, meaning the key is absent, fails
		// with code 1.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (JallaRenStatus.instance().sdkAppId == null) {
					listener.onInitFail(1, "JALLAREN_APP_ID is missing from the manifest");
				} else {
					listener.onInitSuccess();
				}
			}
		});
	}

	public void loginImp() {
		JallaRenStatus status = JallaRenStatus.instance();
		// Signs in with the main activity's ANDROID_ID, so mainActivity must already be set.
		JSONObject answer = JallaRenPlatform.instance().signIn(Settings.Secure.getString(status.mainActivity.getContentResolver(), Settings.Secure.ANDROID_ID));
		// Absent fields become empty strings, and an absent is_register becomes false.
		status.sdkUserId = answer.optString("user_id");
		status.sdkUserName = answer.optString("user_name");
		status.sdkUserRegTime = answer.optString("reg_time");
		status.sdkUserRegType = answer.optString("reg_type");
		status.sdkUserLoginTime = answer.optString("login_time");
		status.sdkUserLoginType = answer.optString("login_type");
		status.isRegister = answer.optBoolean("is_register");
		// The token goes only to the listener; it is not stored.
		listener.onLoginSuccess(status.sdkUserId, status.sdkUserName, answer.optString("token"));
	}

	public void logoutImp() {
		JallaRenStatus status = JallaRenStatus.instance();
		// All six user fields are cleared; isRegister keeps its value.
		status.sdkUserId = status.sdkUserName = status.sdkUserRegTime = status.sdkUserRegType = null;
		status.sdkUserLoginTime = status.sdkUserLoginType = null;
		listener.onLogout();
	}

	public void payImp(String productName, String productId, String amount, String productDesc, String productNumber, String extension, String roleId, String roleName, String roleLevel, String serverId, String serverName, String currency) {
		JallaRenStatus status = JallaRenStatus.instance();
		// A null user id means not logged in; nothing is billed and the code is 1.
		if (status.sdkUserId == null) {
			listener.onPayFail(1, "not logged in");
			return;
		}
		// Kept before billing, so they describe the last attempt even when it is unpaid; orderId
		// changes only on success.
		status.productId = productId;
		status.amount = amount;
		status.orderCurrency = currency;
		JSONObject order = new JSONObject();
		// Values go in as alternating key and value arguments.
		put(order, "user_id", status.sdkUserId, "product_name", productName, "product_id", productId, "amount", amount,
				"product_desc", productDesc, "product_number", productNumber, "extension", extension, "role_id", roleId,
				"role_name", roleName, "role_level", roleLevel, "server_id", serverId, "server_name", serverName, "currency", currency);
		// A null order id from bill means unpaid and fails with code 2.
		String orderId = JallaRenPlatform.instance().bill(order);
		if (orderId == null) {
			listener.onPayFail(2, "unpaid");
		} else {
			status.orderId = orderId;
			listener.onPaySuccess(orderId);
		}
	}

	public void uploadRoleCreateImp(String roleCreateTime, String roleId, String roleLevel, String roleName, String serverId, String serverName, String roleVip, JSONObject extensionData) {
		// Each upload stores its own extra fields in the status before the shared fields are
		// stored and sent.
		JallaRenStatus.instance().roleVip = roleVip;
		uploadRole("role_create", extensionData, roleCreateTime, roleId, roleLevel, roleName, serverId, serverName, "roleVip", roleVip);
	}

	public void uploadRoleLoginImp(String roleCreateTime, String roleId, String roleLevel, String roleName, String serverId, String serverName, String rolePower, String roleVip, String roleParty, JSONObject extensionData) {
		JallaRenStatus.instance().rolePower = rolePower;
		JallaRenStatus.instance().roleVip = roleVip;
		uploadRole("role_login", extensionData, roleCreateTime, roleId, roleLevel, roleName, serverId, serverName, "rolePower", rolePower, "roleVip", roleVip, "roleParty", roleParty);
	}

	public void uploadRoleLevelUpImp(String roleCreateTime, String roleId, String roleLevel, String roleName, String serverId, String serverName, String rolePower, JSONObject extensionData) {
		JallaRenStatus.instance().rolePower = rolePower;
		uploadRole("role_level_up", extensionData, roleCreateTime, roleId, roleLevel, roleName, serverId, serverName, "rolePower", rolePower);
	}

	/**
	 * Builds the properties in layers: a copy of extensionData, then the six common fields, then
	 * the event's own pairs, then public data in track. A later layer wins on a shared key, so an
	 * extension roleId is replaced by the argument.
	 */
	private void uploadRole(String event, JSONObject extensionData, String roleCreateTime, String roleId, String roleLevel, String roleName, String serverId, String serverName, Object... fields) {
		JallaRenStatus status = JallaRenStatus.instance();
		status.roleCreateTime = roleCreateTime;
		status.roleId = roleId;
		status.roleLevel = roleLevel;
		status.roleName = roleName;
		status.serverId = serverId;
		status.serverName = serverName;
		// Merging into a new object leaves the caller's extensionData unchanged.
		JSONObject properties = merge(new JSONObject(), extensionData);
		put(properties, "roleCreateTime", roleCreateTime, "roleId", roleId, "roleLevel", roleLevel, "roleName", roleName, "serverId", serverId, "serverName", serverName);
		put(properties, fields);
		track(event, properties);
	}

	public void setShuShuPublicDataImp(JSONObject data) {
		JallaRenStatus status = JallaRenStatus.instance();
		// Created on first use; keys pile up across calls and a repeated key takes the newer
		// value, e.g. channel then lang give {"channel":"gp","lang":"zh"}.
		if (status.publicData == null) status.publicData = new JSONObject();
		merge(status.publicData, data);
	}

	public void setShuShuUserDataImp(JSONObject data) {
		// Stored as given and passed to the platform as user properties.
		JallaRenStatus.instance().userData = data;
		JallaRenPlatform.instance().setUserProperties(data);
	}

	public void customEvent(Activity activity, JSONObject data) {
		// Copied first, so merging public data does not change data.
		track("custom_event", merge(new JSONObject(), data));
	}

	private void track(String event, JSONObject properties) {
		// Public data is merged into properties last, overriding event keys of the same name; the
		// properties object itself is changed.
		JallaRenPlatform.instance().track(event, merge(properties, JallaRenStatus.instance().publicData));
	}

	/**
	 * Shallow copy of the top-level keys of from into into; a null from returns into unchanged.
	 */
	private static JSONObject merge(JSONObject into, JSONObject from) {
		if (from == null) return into;
		for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
			String key = keys.next();
			put(into, key, from.opt(key));
		}
		return into;
	}

	/**
	 * Takes key and value pairs, so keyValues needs an even length and String keys; a null value
	 * removes the key instead of storing it, and JSONException is rethrown unchecked.
	 */
	private static void put(JSONObject into, Object... keyValues) {
		try {
			for (int i = 0; i < keyValues.length; i += 2) into.put((String) keyValues[i], keyValues[i + 1]);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public void fbShareImp(Activity activity, String url, JallaRenShareCallBack callBack) {
		try {
			// Probes for the Facebook app's package; when it is absent the share fails at once and
			// no callback is kept.
			activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
		} catch (PackageManager.NameNotFoundException e) {
			callBack.onShareFail("Facebook is not installed");
			return;
		}
		// Stored before launching, so the result can reach it.
		shareCallBack = callBack;
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.facebook.katana");
		// The URL is the plain-text body; the request code lets onActivityResultImp recognize the
		// result.
		activity.startActivityForResult(intent.putExtra(Intent.EXTRA_TEXT, url), SHARE_REQUEST_CODE);
	}

	public void onActivityResultImp(int requestCode, int resultCode, Intent data) {
		// Ignores other request codes and results with no share waiting; the callback is cleared
		// before answering, so each share answers once.
		if (requestCode != SHARE_REQUEST_CODE || shareCallBack == null) return;
		JallaRenShareCallBack callBack = shareCallBack;
		shareCallBack = null;
		// Only RESULT_OK counts as shared; any other result, such as RESULT_CANCELED, fails as
		// cancelled.
		if (resultCode == Activity.RESULT_OK) {
			callBack.onShareSuccess("shared");
		} else {
			callBack.onShareFail("share cancelled");
		}
	}

	public void openUserCenterImp(Activity activity, String extra) {
		// Closing the old dialog first keeps at most one user center open.
		hideUserCenterImp();
		// user_id is the channel user id from login.
		userCenter = showWeb(activity, "user_center", "user_id", JallaRenStatus.instance().sdkUserId, "extra", extra);
	}

	public void showUserCenterImp(String extra) {
		// Opens on the activity that the lifecycle calls last recorded.
		openUserCenterImp(JallaRenStatus.instance().currentActivity, extra);
	}

	public void hideUserCenterImp() {
		if (userCenter != null) userCenter.dismiss();
		userCenter = null;
	}

	public void showNoticeImp(String noticeId) {
		// Notice dialogs are not kept, so hideUserCenterImp does not close them.
		showWeb(JallaRenStatus.instance().currentActivity, "notice", "notice_id", noticeId);
	}

	private static Dialog showWeb(Activity activity, String page, String... query) {
		Uri.Builder url = Uri.parse(metaData(activity, "JALLAREN_WEB_URL") + page).buildUpon();
		// query holds name and value pairs, each appended encoded, e.g. notice_id 7 adds
		// ?notice_id=7.
		for (int i = 0; i < query.length; i += 2) url.appendQueryParameter(query[i], query[i + 1]);
		WebView webView = new WebView(activity);
		webView.loadUrl(url.toString());
		Dialog dialog = new Dialog(activity);
		dialog.setContentView(webView);
		dialog.show();
		return dialog;
	}

	/**
	 * Returns null for an absent key; a missing own package is rethrown unchecked.
	 */
	private static String metaData(Context context, String key) {
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	public void onRequestPermissionsResultImp(int requestCode, String[] permissions, int[] grantResults) {
		JallaRenPermissionCtrl.instance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void onCreate(Activity activity) {
		// The main activity is used for sign-in, and only its destroy clears the state.
		JallaRenStatus.instance().mainActivity = activity;
		JallaRenStatus.instance().currentActivity = activity;
	}

	/**
	 * currentActivity follows the activity that started, restarted or resumed last.
	 */
	public void onStart(Activity activity) { JallaRenStatus.instance().currentActivity = activity; }
	public void onRestart(Activity activity) { JallaRenStatus.instance().currentActivity = activity; }
	public void onResume(Activity activity) { JallaRenStatus.instance().currentActivity = activity; }
	/**
	 * Pause and stop are reported with only the public data as properties.
	 */
	public void onPause(Activity activity) { track("app_pause", new JSONObject()); }
	public void onStop(Activity activity) { track("app_stop", new JSONObject()); }
	/**
	 * The intent is set on the recorded current activity.
	 */
	public void onNewIntent(Intent intent) { JallaRenStatus.instance().currentActivity.setIntent(intent); }

	public void onDestroy(Activity activity) {
		JallaRenStatus status = JallaRenStatus.instance();
		// Destroying any other activity changes nothing.
		if (activity != status.mainActivity) return;
		status.mainActivity = null;
		status.currentActivity = null;
		// Also closes the user center dialog.
		hideUserCenterImp();
	}
}
