/*
 * Bridges the game to the JallaRen channel through one lazily created instance. onCreate must run
 * first: it keeps the activity and copies the channel id and server type from manifest meta-data
 * into JuHeStatus and the currency into a field. Each do-call stores its callback in a field and
 * then calls JallaRenSDK. The shared listener, handed to the channel only by doJuHeInit, turns
 * channel results into JuHe callbacks and converts integer codes to strings. A channel login is
 * exchanged with JuHeServer for a JuHe account, which stays in userInfo until logout and which the
 * super VIP extension calls need.
 */
package com.gartavia.juhesdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.gartavia.callback.JuHeCommonCb;
import com.gartavia.callback.OnJuHeAppExitCallBack;
import com.gartavia.callback.OnJuHeGetServerIdCallBack;
import com.gartavia.callback.OnJuHeInitCallBack;
import com.gartavia.callback.OnJuHeLoginCallBack;
import com.gartavia.callback.OnJuHePayCallBack;
import com.gartavia.server.JuHeServer;
import com.gartavia.status.JuHeStatus;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;
import com.gartavia.utils.JuHeUserInfo;
import com.jallaren.interfaces.JallaRenSDKListener;
import com.jallaren.interfaces.JallaRenShareCallBack;
import com.jallaren.sdk.JallaRenSDK;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The aggregation layer over the JallaRen channel: the game calls it, and each channel result goes
 * to the JuHe callback last given for it.
 */
public class JuHeSdk {
	/**
	 * Sent as channel_name in every JuHeUserInfo built on login.
	 */
	private static final String CHANNEL_NAME = "JallaRen";
	/**
	 * Created on the first getInstance call and kept from then on.
	 */
	private static JuHeSdk sdk;
	/**
	 * Set by onCreate; pay, share and exit run on it, so onCreate must come before them.
	 */
	private Activity activity;
	/**
	 * Read from JUHE_CURRENCY meta-data and passed unchanged as the last pay argument.
	 */
	private String currency;
	/**
	 * Each callback field holds the one given last; the listener calls whatever is stored when a
	 * result arrives.
	 */
	private OnJuHeInitCallBack initCallBack;
	private OnJuHeLoginCallBack loginCallBack;
	private OnJuHePayCallBack payCallBack;
	/**
	 * Set only on a JuHe login with code 0 and cleared by logout; null makes the super VIP calls
	 * fail with not logged in.
	 */
	private JuHeUserInfo userInfo;

	/**
	 * The one listener given to the channel, by doJuHeInit; every failure it forwards has a string
	 * code and a null errorExt.
	 */
	private final JallaRenSDKListener listener = new JallaRenSDKListener() {
		@Override
		public void onInitSuccess() {
			// Values come from JuHeStatus as filled by onCreate, e.g.
			// {"channel_id":...,"server_type":...}; HashMap gives no fixed key order.
			Map<String, String> data = new HashMap<String, String>();
			data.put("channel_id", JuHeStatus.instance().channel_id);
			data.put("server_type", JuHeStatus.instance().server_type);
			initCallBack.onJuHeInitSuccess(new JSONObject(data));
		}

		@Override
		public void onInitFail(int code, String msg) {
			initCallBack.onJuHeInitFailed(String.valueOf(code), msg, null);
		}

		@Override
		public void onLoginSuccess(String userId, String userName, String token) {
			// Exchanges the channel user for a JuHe account on the JuHe server.
			JSONObject answer = JuHeServer.instance().login(JuHeStatus.instance().channel_id, userId, userName);
			JuHeUserInfo info = new JuHeUserInfo();
			// opt reads give 0 or an empty string for absent fields, and a code of 0 counts as
			// success below.
			info.code = answer.optInt("code");
			info.msg = answer.optString("msg");
			info.juHe_userid = answer.optString("user_id");
			info.juHe_username = answer.optString("user_name");
			info.juHe_nickname = answer.optString("nickname");
			info.juHe_token = answer.optString("token");
			info.channel_id = JuHeStatus.instance().channel_id;
			info.channel_name = CHANNEL_NAME;
			info.channel_userid = userId;
			// Any other code reports the server's code and message as a login failure and leaves
			// the previous userInfo in place.
			if (info.code == 0) {
				userInfo = info;
				loginCallBack.onJuHeLoginSuccess(info);
			} else {
				loginCallBack.onJuHeLoginFailed(String.valueOf(info.code), info.msg, null);
			}
		}

		@Override
		public void onLoginFail(int code, String msg) {
			loginCallBack.onJuHeLoginFailed(String.valueOf(code), msg, null);
		}

		@Override
		public void onLogout() {
			// Cleared before notifying, so a callback that calls a super VIP API already sees no
			// user.
			userInfo = null;
			loginCallBack.onJuHeLogoutSuccess("logout");
		}

		@Override
		public void onPaySuccess(String orderId) {
			payCallBack.onJuHePaySuccess(orderId);
		}

		@Override
		public void onPayFail(int code, String msg) {
			payCallBack.onJuHePayFailed(String.valueOf(code), msg, null);
		}
	};

	public static JuHeSdk getInstance() {
		if (sdk == null) sdk = new JuHeSdk();
		return sdk;
	}

	/**
	 * Reads JUHE_CHANNEL_ID, JUHE_SERVER_TYPE and JUHE_CURRENCY; an absent key gives null, and a
	 * missing own package is rethrown unchecked.
	 */
	public void onCreate(Activity activity) {
		this.activity = activity;
		try {
			Bundle metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
			JuHeStatus.instance().channel_id = metaData.getString("JUHE_CHANNEL_ID");
			JuHeStatus.instance().server_type = metaData.getString("JUHE_SERVER_TYPE");
			currency = metaData.getString("JUHE_CURRENCY");
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
		// The channel is told about the activity only after the values are copied.
		JallaRenSDK.onCreate(activity);
	}

	/**
	 * Lifecycle calls go to the channel one to one.
	 */
	public void onStart(Activity activity) { JallaRenSDK.onStart(activity); }
	public void onResume(Activity activity) { JallaRenSDK.onResume(activity); }
	public void onPause(Activity activity) { JallaRenSDK.onPause(activity); }
	public void onStop(Activity activity) { JallaRenSDK.onStop(activity); }
	public void onDestroy(Activity activity) { JallaRenSDK.onDestroy(activity); }
	public void onRestart(Activity activity) { JallaRenSDK.onRestart(activity); }
	public void onNewIntent(Intent intent) { JallaRenSDK.onNewIntent(intent); }
	public void onActivityResult(int requestCode, int resultCode, Intent data) { JallaRenSDK.onActivityResult(requestCode, resultCode, data); }
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { JallaRenSDK.onRequestPermissionsResult(requestCode, permissions, grantResults); }

	/**
	 * Answers at once from JuHeStatus, so it reports null values until onCreate has run.
	 */
	public void doGetJuHeServerId(OnJuHeGetServerIdCallBack callBack) {
		callBack.onJuHeGetServerIdSuccess(JuHeStatus.instance().server_type, JuHeStatus.instance().channel_id);
	}

	public void doJuHeInit(Activity activity, OnJuHeInitCallBack callBack) {
		// Stored before init, so the posted init result finds it.
		initCallBack = callBack;
		JallaRenSDK.init(activity, listener);
	}

	public void doJuHeLogin(OnJuHeLoginCallBack callBack) {
		loginCallBack = callBack;
		JallaRenSDK.login();
	}

	public void doJuHePay(final JuHePayInfo info, OnJuHePayCallBack callBack) {
		// Stored on the caller's thread, while the channel pay call runs later on the UI thread.
		payCallBack = callBack;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// LinkedHashMap keeps cp_order_id before extra, e.g.
				// {"cp_order_id":"cp-1","extra":"x"}.
				Map<String, String> extension = new LinkedHashMap<String, String>();
				extension.put("cp_order_id", info.cpOrderId);
				extension.put("extra", info.extra);
				// productPrice fills the channel's amount position.
				JallaRenSDK.pay(info.productName, info.productId, info.productPrice, info.productDesc, info.productNumber, new JSONObject(extension).toString(),
						info.roleId, info.roleName, info.roleLevel, info.serverId, info.serverName, currency);
			}
		});
	}

	public void doJuHeSubmitGameData(JuHeGameData data, int type) {
		// When extendInfo is set, the two keys are written into that same object, replacing keys
		// of the same name.
		JSONObject extension = data.extendInfo == null ? new JSONObject() : data.extendInfo;
		try {
			extension.put("roleBalance", data.roleBalance);
			extension.put("roleReincarnation", data.roleReincarnation);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		// A type other than the three constants uploads nothing.
		if (type == JuHeConstants.JUHE_DATA_CREATE_ROLE) {
			// Create sends roleVip, login sends rolePower, roleVip and roleParty, and level-up
			// sends rolePower.
			JallaRenSDK.uploadRoleCreate(data.roleCreateTime, data.roleId, data.roleLevel, data.roleName, data.serverId, data.serverName, data.roleVip, extension);
		} else if (type == JuHeConstants.JUHE_DATA_ROLE_LOGIN) {
			JallaRenSDK.uploadRoleLogin(data.roleCreateTime, data.roleId, data.roleLevel, data.roleName, data.serverId, data.serverName, data.rolePower, data.roleVip, data.roleParty, extension);
		} else if (type == JuHeConstants.JUHE_DATA_ROLE_LEVELUP) {
			JallaRenSDK.uploadRoleLevelUp(data.roleCreateTime, data.roleId, data.roleLevel, data.roleName, data.serverId, data.serverName, data.rolePower, extension);
		}
	}

	/**
	 * 1001 Facebook share, 1011 ShuShu public data, 1012 apply super VIP, 1013 check super VIP.
	 */
	public void doJuHeExtendsApi(int code, JSONObject data, final JuHeCommonCb callBack) {
		if (code == 1001) {
			// The share answers later through the JallaRen callback, which forwards both outcomes.
			JallaRenSDK.fbShare(activity, data.optString("fb_share_url"), new JallaRenShareCallBack() {
				@Override
				public void onShareSuccess(String msg) {
					callBack.onJuHeSuccess(msg);
				}

				@Override
				public void onShareFail(String msg) {
					callBack.onJuHeFail(msg);
				}
			});
		} else if (code == 1011) {
			JallaRenSDK.setShuShuPublicData(data);
			// Succeeds right after handing the data over.
			callBack.onJuHeSuccess("public data set");
		} else if ((code == 1012 || code == 1013) && userInfo == null) {
			callBack.onJuHeFail("not logged in");
		} else if (code == 1012) {
			// Success is reported once the call returns.
			JuHeServer.instance().applySuperVip(userInfo.juHe_userid, data);
			callBack.onJuHeSuccess("super VIP applied");
		} else if (code == 1013 && JuHeServer.instance().hasAppliedSuperVip(userInfo.juHe_userid)) {
			callBack.onJuHeSuccess("super VIP applied");
		} else if (code == 1013) {
			callBack.onJuHeFail("super VIP not applied");
		} else {
			// Any other code fails, e.g. code 1002 gives "unsupported api 1002".
			callBack.onJuHeFail("unsupported api " + code);
		}
	}

	public void doJuHeAppExit(final OnJuHeAppExitCallBack callBack) {
		// Only JuHeGameExit is called, posted to the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				callBack.JuHeGameExit();
			}
		});
	}
}
