package com.lorbevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import com.jallaren.model.JallaRenStatus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

public class CustomActivityTest extends GameHost {
	@Test
	public void startSendsServerTypeAndInits() {
		CustomActivity activity = launch();
		assertEquals("global", unity("setCpServerId"));
		assertEquals("velsarel_gp", JallaRenStatus.instance().sdkAppId);
		assertEquals(activity, JallaRenStatus.instance().mainActivity);
		assertNotNull(last("kxd", "Android:onJuHeInitSuccess"));

		Intent front = new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		assertTrue(Robolectric.buildActivity(CustomActivity.class, front).create().get().isFinishing());
	}

	@Test
	public void initFailureShowsDialogAndRetrySucceeds() {
		Bundle metaData = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.velsarel.gp").applicationInfo.metaData;
		metaData.remove("JALLAREN_APP_ID");
		launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("初始化失败", shadowOf(dialog).getTitle());
		assertEquals("JALLAREN_APP_ID is missing from the manifest", shadowOf(dialog).getMessage());
		assertNull(last("kxd", "Android:onJuHeInitSuccess"));

		metaData.putString("JALLAREN_APP_ID", "velsarel_gp");
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertNotNull(last("kxd", "Android:onJuHeInitSuccess"));
	}

	@Test
	public void batteryChangeSendsPowerToUnity() {
		CustomActivity activity = launch();
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100));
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
		assertTrue(launch().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertTrue(last("Unity", "injectEvent(KeyEvent { action=ACTION_UP") != null);
	}

	@Test
	public void exitAppShowsDialogAndKeepPlayingCloses() {
		CustomActivity activity = launch();
		activity.exitApp();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出遊戲", shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
	}
}
