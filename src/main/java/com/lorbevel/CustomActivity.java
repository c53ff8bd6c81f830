/*
 * Hosts the Unity player and bridges the game to JuHeSdk. Every Activity lifecycle, result and
 * permission callback is forwarded to the SDK, and SDK init starts during creation. Public methods
 * that Unity calls run login, payment, role-data reports, sharing, permission and extension
 * requests, and each result returns through a static Unity2Android callback. Init and login
 * coordinate through three flags, so a login requested while init is running is deferred until
 * init succeeds. A battery receiver and a server-id request started in onCreate push values to
 * Unity on their own.
 */
package com.lorbevel;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.jallaren.controller.JallaRenPermissionCtrl;
import com.jallaren.interfaces.JallaRenPermissionStatus;
import com.lorbevel.unity.Unity2Android;
import com.gartavia.callback.JuHeCommonCb;
import com.gartavia.callback.OnJuHeAppExitCallBack;
import com.gartavia.callback.OnJuHeGetServerIdCallBack;
import com.gartavia.callback.OnJuHeInitCallBack;
import com.gartavia.callback.OnJuHeLoginCallBack;
import com.gartavia.callback.OnJuHePayCallBack;
import com.gartavia.juhesdk.JuHeSdk;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;
import com.gartavia.utils.JuHeUserInfo;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomActivity extends UnityPlayerActivity {
	/**
	 * Set true only by the init success callback and never reset, so once init has succeeded,
	 * login() goes straight to the SDK.
	 */
	private boolean initSuccess = false;
	/**
	 * Set by login() while an init is in flight; the init success callback clears it and then
	 * calls login().
	 */
	private boolean needLogin = false;
	/**
	 * True from the start of initSDK() until either init callback runs; login() checks it so that
	 * it does not start a second init.
	 */
	private boolean isIniting = false;
	private BatteryReceiver mBatteryReceiver;

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		//被带到前台时直接结束
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			// Returning here skips the receiver registration, the SDK onCreate and initSDK(),
			// which leaves mBatteryReceiver null; that is why onDestroy checks it before
			// unregistering.
			return;
		}

		//设置电池监听
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		mBatteryReceiver = new BatteryReceiver();
		// Battery-changed is a sticky broadcast, so the receiver gets the current level right
		// after registering, not only on the next change.
		registerReceiver(mBatteryReceiver, intentFilter);

		JuHeSdk.getInstance().onCreate(this);
		// onCreate already runs on the UI thread, so runOnUiThread executes this at once instead
		// of posting it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d("kxd","Android:doGetJuHeServerId");

				/*
				 * 获取服务器id和渠道号
				 */
				JuHeSdk.getInstance().doGetJuHeServerId(new OnJuHeGetServerIdCallBack() {

					@Override
					public void onJuHeGetServerIdSuccess(String serverId, String channelId) {
						Log.d("kxd","Android:doGetJuHeServerId result serverId:" + serverId + " channelId:"+channelId);
						// Only the server id reaches Unity; the channel id is only logged.
						Unity2Android.setCpServerId(serverId);
					}
				});
			}
		});

		// Runs after the SDK's onCreate hook and sets isIniting, so a login() call from Unity
		// before init finishes is queued rather than starting another init.
		initSDK();
	}

	/**
	 * Each override from here through onRequestPermissionsResult calls super first and then passes
	 * the same event on to JuHeSdk.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		JuHeSdk.getInstance().onStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JuHeSdk.getInstance().onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JuHeSdk.getInstance().onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		JuHeSdk.getInstance().onStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null only when onCreate returned early, because the receiver was never registered.
		if (mBatteryReceiver != null) unregisterReceiver(mBatteryReceiver);
		JuHeSdk.getInstance().onDestroy(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		JuHeSdk.getInstance().onRestart(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		JuHeSdk.getInstance().onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		JuHeSdk.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		JuHeSdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/* 获取wifi信号 */
	public int getWifiRssi() {
		final WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// The default 4 is returned when getBSSID() is null, which happens when no Wi-Fi network
		// is connected. Otherwise calculateSignalLevel maps the RSSI onto 0 to 4, so the result
		// always lies in that range.
		int level = 4;
		if (wifiInfo.getBSSID() != null) {
			int rssi = wifiInfo.getRssi();
			level = WifiManager.calculateSignalLevel(rssi, 5);
		}
		return level;
	}

	//电池监听
	class BatteryReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extras fall back to level 0 and scale 100, which gives 0.0.
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				//当前电池
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				//总电量
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

				// The float cast avoids integer division. For example, 57/100 gives 0.57 rather
				// than 0. A scale of 0 gives Infinity or NaN, not an exception.
				Unity2Android.setBattleryPower((float) level / scale);
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Every key-up event goes straight to the Unity player, and its result is returned without
		// calling super.onKeyUp, so the Activity's default key-up handling does not run.
		return mUnityPlayer.injectEvent(event);
	}

	//-------------------------------------- From Unity to Android API ------------------------------------------

	private String LangMsg_1 = "退出遊戲";
	/**
	 * These four strings are the exit dialog's title, message, stay button and confirm button, in
	 * that order.
	 */
	private String LangMsg_2 = "確認現在退出遊戲嗎？";
	private String LangMsg_3 = "再玩一會";
	private String LangMsg_4 = "確認退出";

	public void exitApp(){

		// The confirm dialog is built only when the SDK calls JuHeGameExit; the JuHeChannelSDKExit
		// path just logs.
		JuHeSdk.getInstance().doJuHeAppExit(new OnJuHeAppExitCallBack() {
			@Override
			public void JuHeGameExit() {
				Log.d("kxd","Android:JuHeGameExit");
				AlertDialog.Builder builder = new AlertDialog.Builder(CustomActivity.this);
				builder.setTitle(LangMsg_1);
				builder.setMessage(LangMsg_2);
				// The stay button has an empty handler, so clicking it only dismisses the dialog,
				// the same as cancelling it.
				builder.setPositiveButton(LangMsg_3, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				});
				builder.setNegativeButton(LangMsg_4, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Exit is forced: finish() closes the Activity, and killProcess then ends
						// the whole process, including the Unity player.
						finish();
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);
					}
				});
				builder.setCancelable(true);
				builder.show();
			}
			@Override
			public void JuHeChannelSDKExit() {
				Log.d("kxd","Android:JuHeChannelSDKExit");
			}
		});
	}

	/**
	 * 初始化sdk
	 */
	private void initSDK() {
		// Must be set before doJuHeInit, so that a login() arriving while init runs sets needLogin
		// instead of calling initSDK() again.
		this.isIniting = true;
		// 初始化sdk的调用
		JuHeSdk.getInstance().doJuHeInit(this , new OnJuHeInitCallBack() {

			@Override
			public void onJuHeInitSuccess( JSONObject jsondata) {
				Log.d("kxd", "Android:onJuHeInitSuccess result = " + jsondata.toString());
				// initSuccess is set before login() runs. Otherwise login() would see init still
				// unfinished and, with isIniting cleared, start yet another init.
				initSuccess = true;
				isIniting = false;
				if (needLogin) {
					needLogin = false;
					login();
				}
			}

			@Override
			public void onJuHeInitFailed(String errorCode, String errorMsg, String errorExt) {
				Log.d("kxd", "Android:onJuHeInitFailed, errorCode= " + errorCode + ", errorMsg = " + errorMsg + ", errorExt = "+ errorExt);
				// initSuccess stays false and needLogin is left as it was, so a login queued
				// earlier still fires if a later retry succeeds.
				isIniting = false;
				// The dialog is posted to the UI thread, where AlertDialog has to be shown.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(CustomActivity.this);
						builder.setTitle("初始化失败");
						builder.setMessage(errorMsg);
						builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});

						// Retrying calls initSDK() again, which sets isIniting once more.
						// Dismissing leaves the SDK uninitialized until the next login() starts a
						// new init.
						builder.setNegativeButton("重试", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								initSDK();
							}
						});

						builder.setCancelable(true);
						builder.show();
					}
				});
			}

		});
	}

	/*
	 * 登录界面触发登录
	 */
	public void login() {
		Log.d("kxd","Android:login");
		// Trace: if init is running, needLogin is set and the init callback calls login() later.
		// If init failed and nothing is running, a new init starts but needLogin is not set, so
		// Unity must call login() again once it succeeds.
		if (!this.initSuccess){
			if (!this.isIniting) {
				initSDK();
			} else {
				this.needLogin = true;
			}
			return;
		}
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				JuHeSdk.getInstance().doJuHeLogin(new OnJuHeLoginCallBack(){

					@Override
					public void onJuHeLoginSuccess(JuHeUserInfo userInfo) {
						Log.d("kxd", "Android:onJuHeLoginSuccess , getChannel_id = " + userInfo.getChannel_id());
						Log.d("kxd", "Android:onJuHeLoginSuccess , getChannel_name = " + userInfo.getChannel_name());
						Log.d("kxd", "Android:onJuHeLoginSuccess , getChannel_userid = " + userInfo.getChannel_userid());
						Log.d("kxd", "Android:onJuHeLoginSuccess , getCode = " + userInfo.getCode());
						Log.d("kxd", "Android:onJuHeLoginSuccess , getMsg = " + userInfo.getMsg());
						Log.d("kxd", "Android:onJuHeLoginSuccess , getJuhe_nickname = " + userInfo.getJuHe_nickname());
						Log.d("kxd", "Android:onJuHeLoginSuccess , getJuhe_userid = " + userInfo.getJuHe_userid());
						Log.d("kxd", "Android:onJuHeLoginSuccess , getJuhe_username = " + userInfo.getJuHe_username());

						// Unity receives the channel user id, the JuHe token and the JuHe user id,
						// in that order; the other fields are only logged.
						Unity2Android.loginCallback(userInfo.getChannel_userid(),userInfo.getJuHe_token(),userInfo.getJuHe_userid());
					}

					@Override
					public void onJuHeLoginFailed(String errorCode, String errorMsg, String errorExt) {
						// Failure is only logged, so Unity gets no callback.
						Log.d("kxd","Android:onJuHeLoginFailed, errorCode = "+errorCode+", errorMsg = "+errorMsg);
					}

					@Override
					public void onJuHeLogoutSuccess(String exitMsg) {
						// Logout is reported through the listener passed at login and is the only
						// path that calls logoutCallback.
						Log.d("kxd","Android:onJuHeLogoutSuccess, msg = "+exitMsg);
						Unity2Android.logoutCallback();
					};
				});


			}});
	}

	/*
	 * 支付面板触发支付
	 */
	public void payment(final String productName,final String productId,final String cpOrderId,final String productPrice,final String extra,final String roleId,final String roleName,final String roleLevel,final String serverId,final String serverName){

		// Description is filled with productName and quantity is fixed at "1", so only one item is
		// bought per call.
		JuHePayInfo juHePayInfo = new JuHePayInfo();
		juHePayInfo.setProductName(productName);
		juHePayInfo.setProductId(productId);
		juHePayInfo.setCpOrderId(cpOrderId);
		juHePayInfo.setProductDesc(productName);
		juHePayInfo.setProductPrice(productPrice);
		juHePayInfo.setProductNumber("1");
		juHePayInfo.setExtra(extra);
		juHePayInfo.setRoleId(roleId);
		juHePayInfo.setRoleName(roleName);
		juHePayInfo.setRoleLevel(roleLevel);
		juHePayInfo.setServerId(serverId);
		juHePayInfo.setServerName(serverName);

		// Called on whatever thread invoked payment(), unlike the role-data and share methods,
		// which post to the UI thread.
		JuHeSdk.getInstance().doJuHePay(juHePayInfo, new OnJuHePayCallBack() {

			@Override
			public void onJuHePaySuccess(String successMsg) {
				Log.d("zwjzwj","onPaySuccess , msg = "+successMsg);
				Unity2Android.paymentCallback(1, successMsg);
			};

			@Override
			public void onJuHePayFailed(String errorCode, String errorMsg, String errorExt) {
				// The three parts are joined with underscores. For example, code "E1", message
				// "fail" and a null ext give "E1_fail_null", because string concatenation turns
				// null into "null".
				String what = errorCode + "_" + errorMsg + "_" + errorExt;
				Log.d("zwjzwj","onPayFailed, msg = "+ what);
				// Unity gets 1 with the success message, or 0 with the joined error text.
				Unity2Android.paymentCallback(0, what);
			}

		});
	}

	/*
	 * 上传角色创建日志
	 */
	public void doJuHeSubmitGameDataCreate(final String roleCreateTime,final String roleId,final String roleLevel ,final String roleName,final String serverId , final String serverName) {
		Log.d("kxd", "Android:doJuHeSubmitGameDataCreate");

		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// VIP, power, party, balance and reincarnation are fixed at "0" and extend info is
				// null, since the create report takes no values for them.
				JuHeGameData gameData = new JuHeGameData();
				gameData.setRoleCreateTime(roleCreateTime);
				gameData.setRoleId(roleId);
				gameData.setRoleLevel(roleLevel);
				gameData.setRoleName(roleName);
				gameData.setServerId(serverId);
				gameData.setServerName(serverName);
				gameData.setRoleVip("0");
				gameData.setRolePower("0");
				gameData.setRoleParty("0");
				gameData.setRoleBalance("0");
				gameData.setRoleReincarnation("0");
				gameData.setExtendInfo(null);
				// The data type constant is what tells this report apart from the login and
				// level-up reports, which build almost the same object.
				JuHeSdk.getInstance().doJuHeSubmitGameData(gameData, JuHeConstants.JUHE_DATA_CREATE_ROLE);
			}});
	}

	/*
	 * 上传角色登陆日志
	 */
	public void doJuHeSubmitGameDataLogin(final String roleCreateTime,final String roleId, final String roleLevel ,final String roleName,final String serverId , final String serverName, final String guildName, final String score, final String yuanBao) {
		Log.d("kxd", "Android:doJuHeSubmitGameDataLogin");

		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				JuHeGameData gameData = new JuHeGameData();
				gameData.setRoleCreateTime(roleCreateTime);
				gameData.setRoleId(roleId);
				gameData.setRoleLevel(roleLevel);
				gameData.setRoleName(roleName);
				gameData.setServerId(serverId);
				gameData.setServerName(serverName);
				gameData.setRoleVip("0");
				// score becomes role power, guildName the party and yuanBao the balance; VIP stays
				// "0".
				gameData.setRolePower(score);
				gameData.setRoleParty(guildName);
				gameData.setRoleBalance(yuanBao);
				gameData.setRoleReincarnation("0");
				gameData.setExtendInfo(null);
				JuHeSdk.getInstance().doJuHeSubmitGameData(gameData, JuHeConstants.JUHE_DATA_ROLE_LOGIN);
			}});
	}

	/*
	 * 上传角色等级提升日志
	 */
	public void doJuHeSubmitGameDataLevelup(final String roleCreateTime,final String roleId,final String roleLevel ,final String roleName,final String serverId , final String serverName, final String guildName, final String score, final String yuanBao) {
		Log.d("kxd", "Android:doJuHeSubmitGameDataLevelup");

		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				JuHeGameData gameData = new JuHeGameData();
				gameData.setRoleCreateTime(roleCreateTime);
				gameData.setRoleId(roleId);
				gameData.setRoleLevel(roleLevel);
				gameData.setRoleName(roleName);
				gameData.setServerId(serverId);
				gameData.setServerName(serverName);
				gameData.setRoleVip("0");
				gameData.setRolePower(score);
				gameData.setRoleParty(guildName);
				gameData.setRoleBalance(yuanBao);
				gameData.setRoleReincarnation("0");
				gameData.setExtendInfo(null);
				// Same field mapping as the login report; only this constant differs.
				JuHeSdk.getInstance().doJuHeSubmitGameData(gameData, JuHeConstants.JUHE_DATA_ROLE_LEVELUP);
			}});
	}

	/**
	 * 分享功能
	 * @param url
	 */
	public void doJuHeExtendsApiFbShare(final String url){
		Log.d("kxd", "Android:doJuHeExtendsApiFbShare");

		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				JSONObject object = new JSONObject();
				try {
					// The URL goes under the key "fb_share_url" as the request data for extension
					// call 1001.
					object.put("fb_share_url",url);
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
				JuHeSdk.getInstance().doJuHeExtendsApi(1001, object, new JuHeCommonCb() {

					@Override
					public void onJuHeSuccess(String msg) {
						Log.d("kxd","Android:onJuHeSuccess");
						// Unity gets 1 with the SDK message on success, or 0 with the message on
						// failure.
						Unity2Android.fbShareCallback(1, msg);
					}

					@Override
					public void onJuHeFail(String msg) {
						Log.d("kxd","Android:onJuHeFail");
						Unity2Android.fbShareCallback(0, msg);
					}
				});
			}});
	}

	/**
	 * 上报公共属性
	 * @param key
	 * @param value
	 */
	public void doJuHeExtendsApiShuShuPublicData(final String key,final String value){
		Log.d("kxd", "Android:doJuHeExtendsApiShuShuPublicData");

		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				JSONObject object = new JSONObject();
				try {
					// The caller chooses both the key and the value, so each call sends a single
					// property.
					object.put(key, value);
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
				// Both callbacks are empty, so Unity is never told whether the report succeeded.
				JuHeSdk.getInstance().doJuHeExtendsApi(1011, object, new JuHeCommonCb() {
					@Override
					public void onJuHeSuccess(String msg) {
					}

					@Override
					public void onJuHeFail(String msg) {
					}
				});
			}});
	}

	public void requestStoragePermission(final String explain){
		Log.d("kxd", "Android:requestStoragePermission");

		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				JallaRenPermissionCtrl.instance().requestStoragePermission(CustomActivity.this, explain, new JallaRenPermissionStatus() {
					@Override
					public void agreed() {
						Log.d("kxd", "Android:agreed");
						// Results go to Unity as the strings "1" and "0", not as the ints used by
						// the payment and share callbacks.
						Unity2Android.requestStoragePermissionCallback("1");
					}

					@Override
					public void refused() {
						Log.d("kxd", "Android:refused");
						Unity2Android.requestStoragePermissionCallback("0");
					}
				});
			}});
	}



	// 申请超Vip
	public void applySuperVip(String vipLevel, String score){
		// Runs on the caller's thread with no UI-thread post, and the keys "vip level" (with a
		// space) and "score" are sent exactly as written.
		JSONObject object = new JSONObject();
		try {
			object.put("vip level", vipLevel);
			object.put("score", score);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		JuHeSdk.getInstance().doJuHeExtendsApi(1012, object, new JuHeCommonCb() {

			@Override
			public void onJuHeSuccess(String msg) {
				Log.d("kxd","ApplySuperVip: OK");
				Unity2Android.ApplySuperVipCallback(1, msg);
			}

			@Override
			public void onJuHeFail(String msg) {
				Log.d("kxd","ApplySuperVip: Fail");
				Unity2Android.ApplySuperVipCallback(0, msg);
			}
		});
	}

	// 检查申请状态
	public void checkSuperVipStatus(){
		// No request data is sent. Success maps to 1 and failure to 0, and the SDK message is only
		// used by the log.
		JuHeSdk.getInstance().doJuHeExtendsApi(1013, null, new JuHeCommonCb() {

			@Override
			public void onJuHeSuccess(String msg) {
				Log.d("kxd","SuperVipApplied: true");
				Unity2Android.CheckSuperVipStatusCallback(1);
			}

			@Override
			public void onJuHeFail(String msg) {
				Log.d("kxd","SuperVipApplied: false");
				Unity2Android.CheckSuperVipStatusCallback(0);
			}
		});
	}
}
