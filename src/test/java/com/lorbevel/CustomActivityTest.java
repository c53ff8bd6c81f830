/*
 * Robolectric tests that drive CustomActivity end to end and check results by reading logs:
 * messages for the SdkManager GameObject under the Unity tag, events and bills under the
 * JallaRenPlatform tag, and init callbacks under kxd. They also read and set fields of the shared
 * JallaRenStatus singleton, and tests that need a known state reset publicData or sdkUserId first.
 * Helpers idle the main looper before reading logs, because init results and several SDK answers
 * are posted to it.
 */
package com.lorbevel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jallaren.model.JallaRenStatus;
import com.jallaren.platform.JallaRenPlatform;
import com.jallaren.sdk.JallaRenSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class CustomActivityTest {
	/**
	 * The channel's shared state; tests assert on it and set its fields directly.
	 */
	static final JallaRenStatus status = JallaRenStatus.instance();

	/**
	 * Sets device-1 as ANDROID_ID and runs the activity through setup, which creates, starts and
	 * resumes it.
	 */
	static CustomActivity launch() {
		setDevice("device-1");
		return Robolectric.buildActivity(CustomActivity.class).setup().get();
	}

	/**
	 * loginImp signs in with this value, so tests pick it to get the same account or a different
	 * one.
	 */
	static void setDevice(String androidId) {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
	}

	/**
	 * Runs posted main-thread work first, then returns the text after prefix of the last matching
	 * message for tag, or null when none matches.
	 */
	static String last(String tag, String prefix) {
		shadowOf(Looper.getMainLooper()).idle();
		String found = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.startsWith(prefix)) found = item.msg.substring(prefix.length());
		}
		return found;
	}

	/**
	 * Unity log lines read SdkManager.method(message); this returns message, e.g. "1|shared".
	 */
	static String unity(String method) {
		return last("Unity", "SdkManager." + method + "(").replaceAll("\\)$", "");
	}

	/**
	 * Returns the JSON properties logged for the event.
	 */
	static String track(String event) {
		return last("JallaRenPlatform", "track " + event + " ");
	}

	/**
	 * Splits the login message into channel user id, token and JuHe user id, the order that
	 * loginCallback sends.
	 */
	static String[] login(CustomActivity activity) {
		activity.login();
		return unity("loginCallback").split("\\|");
	}

	/**
	 * Presses a button on the newest alert dialog and returns that dialog, so its title or message
	 * can still be checked after a new one appears.
	 */
	static AlertDialog click(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	// Start, device and exit

	@Test
	public void startSendsServerTypeAndInits() {
		// Launch makes the activity the main one, sends the server type "global" to Unity and logs
		// init success; an activity built with FLAG_ACTIVITY_BROUGHT_TO_FRONT is finishing after
		// create.
		assertEquals(launch(), status.mainActivity);
		assertEquals("global", unity("setCpServerId"));
		assertNotNull(last("kxd", "Android:onJuHeInitSuccess"));
		Intent front = new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		assertTrue(Robolectric.buildActivity(CustomActivity.class, front).create().get().isFinishing());
	}

	/**
	 * Without JALLAREN_APP_ID the posted init check fails and its message appears in an alert;
	 * after the key is restored, that alert's negative button leads to a successful init.
	 */
	@Test
	public void initFailureShowsDialogAndRetrySucceeds() {
		// Edits the installed package's meta-data, which metaData() reads again on every call.
		Bundle metaData = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.velsarel.gp").applicationInfo.metaData;
		metaData.remove("JALLAREN_APP_ID");
		launch();
		assertEquals("JALLAREN_APP_ID is missing from the manifest", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		metaData.putString("JALLAREN_APP_ID", "velsarel_gp");
		assertEquals("初始化失败", shadowOf(click(AlertDialog.BUTTON_NEGATIVE)).getTitle());
		assertNotNull(last("kxd", "Android:onJuHeInitSuccess"));
	}

	@Test
	public void batteryChangeSendsPowerToUnity() {
		// Level 57 of scale 100 reaches Unity as 0.57.
		launch().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100));
		assertEquals("0.57", unity("setBattleryPower"));
	}

	@Test
	public void wifiRssiIsFourWithoutBssidElseSignalLevel() {
		CustomActivity activity = launch();
		assertEquals(4, activity.getWifiRssi());
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setBSSID("00:11:22:33:44:55");
		shadowOf(info).setRssi(-80);
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		assertEquals(WifiManager.calculateSignalLevel(-80, 5), activity.getWifiRssi());
	}

	@Test
	public void keyUpGoesToUnityPlayer() {
		// The key event is handled, as the true result shows, and logged as injected into the
		// Unity player.
		assertTrue(launch().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertNotNull(last("Unity", "injectEvent(KeyEvent { action=ACTION_UP"));
	}

	@Test
	public void exitAppShowsDialogAndKeepPlayingCloses() {
		// The exit dialog's positive button keeps the game running: the dialog closes and the
		// activity does not finish.
		CustomActivity activity = launch();
		activity.exitApp();
		AlertDialog dialog = click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("退出遊戲", shadowOf(dialog).getTitle());
		assertFalse(dialog.isShowing() || activity.isFinishing());
	}

	// Login, logout and payment

	@Test
	public void loginReachesUnityAndSameDeviceKeepsItsIds() {
		// The first sign-in from a new device registers and the second does not; the
		// concatenations compare the first login's channel user id with sdkUserId and both logins'
		// channel and JuHe user ids.
		CustomActivity activity = launch();
		setDevice("login-device");
		String[] first = login(activity);
		assertTrue(status.isRegister);
		String[] second = login(activity);
		assertFalse(status.isRegister);
		assertEquals(status.sdkUserId + first[0] + first[2], first[0] + second[0] + second[2]);
	}

	@Test
	public void loginDuringInitRunsOnceInitSucceeds() {
		// Login called right after create, before init has answered, still ends with a
		// loginCallback once the looper runs.
		setDevice("device-1");
		Robolectric.buildActivity(CustomActivity.class).create().get().login();
		assertNotNull(last("Unity", "SdkManager.loginCallback("));
	}

	@Test
	public void logoutClearsUserAndReachesUnity() {
		// Logout clears the channel user in JallaRenStatus and sends logoutCallback with no
		// arguments.
		login(launch());
		JallaRenSDK.logout();
		assertEquals("", unity("logoutCallback"));
		assertNull(status.sdkUserId);
	}

	/**
	 * Fixed order whose cp-1, 0.99, x, r1 and S 1 values the payment test finds in the billed
	 * order.
	 */
	static void pay(CustomActivity activity) {
		activity.payment("Gems", "gems_60", "cp-1", "0.99", "x", "r1", "Ann", "5", "s1", "S 1");
	}

	@Test
	public void paymentIsBilledUnpaidUnlessPaid() throws Exception {
		// At first bill returns no order id, so payImp fails with code 2 and Unity gets
		// 0|2_unpaid_null; once the platform is marked paid, the same order succeeds with the new
		// order id.
		CustomActivity activity = launch();
		login(activity);
		pay(activity);
		assertEquals("0|2_unpaid_null", unity("paymentCallback"));
		// The logged bill is the order JSON followed by " -> unpaid".
		JSONObject order = new JSONObject(last("JallaRenPlatform", "bill ").replace(" -> unpaid", ""));
		// The LinkedHashMap in doJuHePay makes this exact string stable.
		assertEquals("{\"cp_order_id\":\"cp-1\",\"extra\":\"x\"}", order.getString("extension"));
		assertEquals("0.99 USD r1 S 1", order.get("amount") + " " + order.get("currency") + " " + order.get("role_id") + " " + order.get("server_name"));
		JallaRenPlatform.instance().setPaid(true);
		pay(activity);
		// Reset at once, before asserting, so later bills are unpaid again.
		JallaRenPlatform.instance().setPaid(false);
		assertEquals("1|" + status.orderId, unity("paymentCallback"));
	}

	@Test
	public void paymentBeforeLoginFails() {
		// Clearing sdkUserId makes payImp refuse with code 1 before billing.
		CustomActivity activity = launch();
		status.sdkUserId = null;
		pay(activity);
		assertEquals("0|1_not logged in_null", unity("paymentCallback"));
	}

	// Role data, ShuShu data and lifecycle: what the analytics stand-in is sent

	@Test
	public void roleUploadsReportTheFieldsOfTheirMethod() {
		// Each upload's properties minus the shared role fields leave exactly the fields its
		// method adds, plus roleBalance from the extension; clearing publicData keeps public keys
		// out of the logged JSON.
		CustomActivity activity = launch();
		status.publicData = null;
		activity.doJuHeSubmitGameDataCreate("1", "r", "1", "A", "s", "S");
		activity.doJuHeSubmitGameDataLogin("1", "r", "1", "A", "s", "S", "G", "900", "50");
		activity.doJuHeSubmitGameDataLevelup("1", "r", "3", "A", "s", "S", "G", "950", "60");
		// Extension keys come first, then the six common fields, as uploadRole builds them.
		String role = "\"roleReincarnation\":\"0\",\"roleCreateTime\":\"1\",\"roleId\":\"r\",\"roleLevel\":\"1\",\"roleName\":\"A\",\"serverId\":\"s\",\"serverName\":\"S\",";
		assertEquals("{\"roleBalance\":\"0\",\"roleVip\":\"0\"}", track("role_create").replace(role, ""));
		assertEquals("{\"roleBalance\":\"50\",\"rolePower\":\"900\",\"roleVip\":\"0\",\"roleParty\":\"G\"}", track("role_login").replace(role, ""));
		// Level-up carries roleLevel 3, so the shared text is adjusted before it is removed.
		assertEquals("{\"roleBalance\":\"60\",\"rolePower\":\"950\"}", track("role_level_up").replace(role.replace("l\":\"1", "l\":\"3"), ""));
		// The status keeps the last upload's level and power.
		assertEquals("3 950", status.roleLevel + " " + status.rolePower);
	}

	@Test
	public void publicDataKeysAddUpAndGoWithLaterEvents() {
		// Two public-data calls add separate keys; the pause event, which has no properties of its
		// own, is logged with both.
		CustomActivity activity = launch();
		status.publicData = null;
		activity.doJuHeExtendsApiShuShuPublicData("channel", "gp");
		activity.doJuHeExtendsApiShuShuPublicData("lang", "zh");
		activity.onPause();
		assertEquals("{\"channel\":\"gp\",\"lang\":\"zh\"}", track("app_pause"));
	}

	@Test
	public void userDataIsKeptAndCustomEventReported() throws Exception {
		// User data is stored in the status and sent to the platform as given; the custom event
		// carries only its own data because publicData is cleared.
		status.publicData = null;
		JallaRenSDK.setShuShuUserData(new JSONObject("{vip:'3'}"));
		assertEquals("{\"vip\":\"3\"}{\"vip\":\"3\"}", status.userData + last("JallaRenPlatform", "user_set "));
		JallaRenSDK.customEvent(launch(), new JSONObject("{name:'shop'}"));
		assertEquals("{\"name\":\"shop\"}", track("custom_event"));
	}

	@Test
	public void lifecycleKeepsActivitiesAndReportsPauseAndStop() {
		// Pause and stop are reported as events, restart restores currentActivity, a new intent
		// lands on the current activity, and destroying the main activity clears both references.
		ActivityController<CustomActivity> controller = Robolectric.buildActivity(CustomActivity.class).setup();
		assertEquals(controller.get(), status.mainActivity);
		controller.pause().stop();
		assertTrue(track("app_pause") != null && track("app_stop") != null);
		status.currentActivity = null;
		controller.restart();
		assertEquals(controller.get(), status.currentActivity);
		Intent intent = new Intent("open");
		controller.newIntent(intent);
		assertEquals(intent, controller.get().getIntent());
		controller.pause().stop().destroy();
		assertNull(status.mainActivity);
		assertNull(status.currentActivity);
	}

	// Share, super VIP and storage permission

	@Test
	public void fbShareFailsWithoutFacebookAndReportsItsResult() {
		// Without the Facebook package the share fails at once; once it is installed, the share
		// intent carries the URL and the activity result decides the answer: RESULT_OK gives
		// 1|shared, RESULT_CANCELED 0|share cancelled.
		CustomActivity activity = launch();
		activity.doJuHeExtendsApiFbShare("http://localhost/s");
		assertEquals("0|Facebook is not installed", unity("fbShareCallback"));
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		shadowOf(activity.getPackageManager()).installPackage(facebook);
		activity.doJuHeExtendsApiFbShare("http://localhost/s");
		Intent share = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("http://localhost/s", share.getStringExtra(Intent.EXTRA_TEXT));
		shadowOf(activity).receiveResult(share, Activity.RESULT_OK, null);
		assertEquals("1|shared", unity("fbShareCallback"));
		// A new share is needed for the second result, because answering clears the stored
		// callback.
		activity.doJuHeExtendsApiFbShare("http://localhost/s");
		shadowOf(activity).receiveResult(share, Activity.RESULT_CANCELED, null);
		assertEquals("0|share cancelled", unity("fbShareCallback"));
	}

	@Test
	public void superVipIsAppliedForTheLoggedInUser() {
		// With a separate device id the logged-in user has no super VIP: check returns 0, applying
		// succeeds and check then returns 1. After logout JuHeSdk has no user, so applying fails
		// with not logged in.
		CustomActivity activity = launch();
		setDevice("vip-device");
		login(activity);
		activity.checkSuperVipStatus();
		assertEquals("0", unity("CheckSuperVipStatusCallback"));
		activity.applySuperVip("8", "1200");
		activity.checkSuperVipStatus();
		assertEquals("1|super VIP applied 1", unity("ApplySuperVipCallback") + " " + unity("CheckSuperVipStatusCallback"));
		JallaRenSDK.logout();
		activity.applySuperVip("8", "1200");
		assertEquals("0|not logged in", unity("ApplySuperVipCallback"));
	}

	/**
	 * Requests the permission, presses button on the explanation dialog and, for OK, answers the
	 * system request with grant, where 0 is granted and -1 denied; returns what Unity received,
	 * "1" or "0".
	 */
	static String askStorage(CustomActivity activity, int button, int grant) {
		activity.requestStoragePermission("To save screenshots");
		assertEquals("To save screenshots", shadowOf(click(button)).getMessage());
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		if (button == AlertDialog.BUTTON_POSITIVE) {
			assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
			activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{grant});
		}
		return unity("requestStoragePermissionCallback");
	}

	@Test
	public void storagePermissionAsksAfterExplainingAndReportsTheAnswer() {
		CustomActivity activity = launch();
		// OK followed by a denial answers 0.
		assertEquals("0", askStorage(activity, AlertDialog.BUTTON_POSITIVE, -1));
		// One activity's second request waits for the system's answer to its first, so a new one asks.
		assertEquals("1", askStorage(launch(), AlertDialog.BUTTON_POSITIVE, 0));
		// Cancel answers 0 without a system request.
		assertEquals("0", askStorage(activity, AlertDialog.BUTTON_NEGATIVE, 0));
		// Once granted, the dialog is skipped and the answer is 1 at once.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		activity.requestStoragePermission("");
		assertEquals("1", unity("requestStoragePermissionCallback"));
	}

	// User center and notice

	static String shownUrl() {
		// Returns the URL loaded by the WebView that showWeb set as the content of the newest
		// dialog, which must be showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return shadowOf((WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
	}

	@Test
	public void userCenterOpensShowsAndHides() {
		// The URL is the web base plus page and encoded query; showUserCenter replaces the open
		// dialog with one for the new extra on the current activity, and hiding dismisses it.
		CustomActivity activity = launch();
		login(activity);
		JallaRenSDK.openUserCenter(activity, "vip");
		assertEquals("http://localhost/user_center?user_id=" + status.sdkUserId + "&extra=vip", shownUrl());
		JallaRenSDK.showUserCenter("shop");
		assertTrue(shownUrl().endsWith("&extra=shop"));
		JallaRenSDK.hideUserCenter();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void noticeShowsItsPage() {
		launch();
		JallaRenSDK.showNoticeView("7");
		assertEquals("http://localhost/notice?notice_id=7", shownUrl());
	}
}
