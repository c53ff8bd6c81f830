/*
 * Runs one game session under Robolectric: it launches the activity, logs in and pays, submits
 * role data for create, login and level-up, calls the extension, permission and super VIP methods,
 * drives the static JallaRenSDK calls, logs out and exits.
 */
package com.lorbevel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jallaren.sdk.JallaRenSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Plays the game's part; what Unity receives is logged under tag Unity. */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Test
	public void play() throws Exception {
		// Sends Robolectric's captured log output to standard output, so every logged call shows
		// up in the test run.
		ShadowLog.stream = System.out;
		CustomActivity game = CustomActivityTest.launch();
		game.login();
		CustomActivityTest.pay(game);
		game.doJuHeSubmitGameDataCreate("1", "r1", "1", "Ann", "s1", "S1");
		game.doJuHeSubmitGameDataLogin("1", "r1", "1", "Ann", "s1", "S1", "Guild", "900", "50");
		game.doJuHeSubmitGameDataLevelup("1", "r1", "2", "Ann", "s1", "S1", "Guild", "950", "60");
		game.doJuHeExtendsApiShuShuPublicData("lang", "zh");
		game.doJuHeExtendsApiFbShare("http://localhost/share");
		game.requestStoragePermission("To save screenshots");
		game.applySuperVip("8", "1200");
		game.checkSuperVipStatus();
		// Android's org.json parser accepts unquoted keys and single-quoted strings, so this
		// shorthand parses as a normal object.
		JallaRenSDK.setShuShuUserData(new JSONObject("{vip:'3'}"));
		JallaRenSDK.customEvent(game, new JSONObject("{name:'shop'}"));
		JallaRenSDK.openUserCenter(game, "vip");
		JallaRenSDK.showUserCenter("shop");
		JallaRenSDK.hideUserCenter();
		JallaRenSDK.showNoticeView("7");
		JallaRenSDK.logout();
		game.exitApp();
		// Runs any tasks still queued on the main looper, so their work and log lines happen
		// before the test returns.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
