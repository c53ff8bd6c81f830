package com.lorbevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jallaren.model.JallaRenStatus;
import com.jallaren.platform.JallaRenPlatform;
import com.jallaren.sdk.JallaRenSDK;

import java.util.Iterator;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class JuHeSdkTest extends GameHost {
	private static JallaRenStatus status = JallaRenStatus.instance();

	private static String[] login(CustomActivity activity) {
		activity.login();
		return unity("loginCallback").split("\\|");
	}

	@Test
	public void loginReachesUnityAndSameDeviceKeepsItsIds() {
		CustomActivity activity = launch();
		setDevice("login-device");
		String[] first = login(activity);
		assertEquals(status.sdkUserId, first[0]);
		assertTrue(status.isRegister);
		String[] second = login(activity);
		assertEquals(first[0], second[0]);
		assertEquals(first[2], second[2]);
		assertFalse(first[1].equals(second[1]));
		assertFalse(status.isRegister);
	}

	@Test
	public void loginDuringInitRunsOnceInitSucceeds() {
		ActivityController<CustomActivity> controller = Robolectric.buildActivity(CustomActivity.class);
		setDevice("device-1");
		controller.create();
		controller.get().login();
		String userId = unity("loginCallback").split("\\|")[0];
		assertEquals(status.sdkUserId, userId);
	}

	@Test
	public void logoutClearsUserAndReachesUnity() {
		login(launch());
		JallaRenSDK.logout();
		assertEquals("", unity("logoutCallback"));
		assertNull(status.sdkUserId);
	}

	@Test
	public void paymentIsBilledUnpaidUnlessPaid() throws Exception {
		CustomActivity activity = launch();
		login(activity);
		activity.payment("Gems", "gems_60", "cp-1", "0.99", "x", "r1", "Ann", "5", "s1", "Server 1");
		assertEquals("0|2_unpaid_null", unity("paymentCallback"));
		JSONObject order = new JSONObject(last("JallaRenPlatform", "bill ").replace(" -> unpaid", ""));
		assertEquals("0.99", order.getString("amount"));
		assertEquals("USD", order.getString("currency"));
		assertEquals("{\"cp_order_id\":\"cp-1\",\"extra\":\"x\"}", order.getString("extension"));
		assertEquals("Server 1", order.getString("server_name"));

		JallaRenPlatform.instance().setPaid(true);
		activity.payment("Gems", "gems_60", "cp-2", "0.99", "x", "r1", "Ann", "5", "s1", "Server 1");
		JallaRenPlatform.instance().setPaid(false);
		assertEquals("1|" + status.orderId, unity("paymentCallback"));
	}

	@Test
	public void paymentBeforeLoginFails() {
		CustomActivity activity = launch();
		status.sdkUserId = null;
		activity.payment("Gems", "gems_60", "cp-1", "0.99", "x", "r1", "Ann", "5", "s1", "Server 1");
		assertEquals("0|1_not logged in_null", unity("paymentCallback"));
	}

	private static void assertFields(String expected, JSONObject actual) throws Exception {
		JSONObject wanted = new JSONObject(expected);
		assertEquals(wanted.length(), actual.length());
		for (Iterator<String> keys = wanted.keys(); keys.hasNext(); ) {
			String key = keys.next();
			assertEquals(key, wanted.get(key), actual.opt(key));
		}
	}

	@Test
	public void roleUploadsReportTheFieldsOfTheirMethod() throws Exception {
		CustomActivity activity = launch();
		status.publicData = null;
		activity.doJuHeSubmitGameDataCreate("100", "r1", "1", "Ann", "s1", "S 1");
		activity.doJuHeSubmitGameDataLogin("100", "r1", "2", "Ann", "s1", "S 1", "Guild", "900", "50");
		activity.doJuHeSubmitGameDataLevelup("100", "r1", "3", "Ann", "s1", "S 1", "Guild", "950", "60");
		String role = "{roleCreateTime:'100',roleId:'r1',roleName:'Ann',serverId:'s1',serverName:'S 1',roleReincarnation:'0',";
		assertFields(role + "roleLevel:'1',roleVip:'0',roleBalance:'0'}", event("role_create"));
		assertFields(role + "roleLevel:'2',rolePower:'900',roleVip:'0',roleParty:'Guild',roleBalance:'50'}", event("role_login"));
		assertFields(role + "roleLevel:'3',rolePower:'950',roleBalance:'60'}", event("role_level_up"));
		assertEquals("3", status.roleLevel);
		assertEquals("950", status.rolePower);
	}

	@Test
	public void publicDataKeysAddUpAndGoWithLaterEvents() throws Exception {
		CustomActivity activity = launch();
		activity.doJuHeExtendsApiShuShuPublicData("channel", "gp");
		activity.doJuHeExtendsApiShuShuPublicData("lang", "zh");
		activity.onPause();
		assertEquals("gp", event("app_pause").get("channel"));
		assertEquals("zh", status.publicData.get("lang"));
	}

	@Test
	public void userDataIsKeptAndCustomEventReported() throws Exception {
		CustomActivity activity = launch();
		JSONObject userData = new JSONObject("{vip:'3'}");
		JallaRenSDK.setShuShuUserData(userData);
		assertEquals(userData, status.userData);
		assertEquals("{\"vip\":\"3\"}", last("JallaRenPlatform", "user_set "));
		JallaRenSDK.customEvent(activity, new JSONObject("{name:'open_shop'}"));
		assertEquals("open_shop", event("custom_event").get("name"));
	}

	@Test
	public void lifecycleKeepsActivitiesAndReportsPauseAndStop() throws Exception {
		ActivityController<CustomActivity> controller = Robolectric.buildActivity(CustomActivity.class).setup();
		CustomActivity activity = controller.get();
		assertEquals(activity, status.mainActivity);
		controller.pause().stop();
		event("app_pause");
		event("app_stop");
		status.currentActivity = null;
		controller.restart();
		assertEquals(activity, status.currentActivity);
		Intent intent = new Intent("open");
		controller.newIntent(intent);
		assertEquals(intent, activity.getIntent());
		controller.pause().stop().destroy();
		assertNull(status.mainActivity);
		assertNull(status.currentActivity);
	}

	@Test
	public void fbShareFailsWithoutFacebookAndReportsItsResult() {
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
		activity.doJuHeExtendsApiFbShare("http://localhost/s");
		shadowOf(activity).receiveResult(share, Activity.RESULT_CANCELED, null);
		assertEquals("0|share cancelled", unity("fbShareCallback"));
	}

	@Test
	public void superVipIsAppliedForTheLoggedInUser() {
		CustomActivity activity = launch();
		setDevice("vip-device");
		login(activity);
		activity.checkSuperVipStatus();
		assertEquals("0", unity("CheckSuperVipStatusCallback"));
		activity.applySuperVip("8", "1200");
		assertEquals("1|super VIP applied", unity("ApplySuperVipCallback"));
		activity.checkSuperVipStatus();
		assertEquals("1", unity("CheckSuperVipStatusCallback"));
		JallaRenSDK.logout();
		activity.applySuperVip("8", "1200");
		assertEquals("0|not logged in", unity("ApplySuperVipCallback"));
	}

	private static void answerStorageDialog(CustomActivity activity, int button, int grant) {
		activity.requestStoragePermission("To save screenshots");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("To save screenshots", shadowOf(dialog).getMessage());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		if (grant != 1) activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{grant});
	}

	@Test
	public void storagePermissionAsksAfterExplainingAndReportsTheAnswer() {
		CustomActivity activity = launch();
		answerStorageDialog(activity, AlertDialog.BUTTON_POSITIVE, PackageManager.PERMISSION_DENIED);
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		assertEquals("0", unity("requestStoragePermissionCallback"));
		// A second request of one activity waits for the system's answer to the first, so a new one asks.
		answerStorageDialog(launch(), AlertDialog.BUTTON_POSITIVE, PackageManager.PERMISSION_GRANTED);
		assertEquals("1", unity("requestStoragePermissionCallback"));
		answerStorageDialog(activity, AlertDialog.BUTTON_NEGATIVE, 1);
		assertEquals("0", unity("requestStoragePermissionCallback"));
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		activity.requestStoragePermission("To save screenshots");
		assertEquals("1", unity("requestStoragePermissionCallback"));
	}

	private static String shownUrl() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return shadowOf((WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
	}

	@Test
	public void userCenterOpensShowsAndHides() {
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
