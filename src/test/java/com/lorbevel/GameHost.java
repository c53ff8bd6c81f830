package com.lorbevel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts CustomActivity as Android would and reads what reached Unity and the JallaRen platform.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHost {
	protected static CustomActivity launch() {
		setDevice("device-1");
		return Robolectric.buildActivity(CustomActivity.class).setup().get();
	}

	protected static void setDevice(String androidId) {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
	}

	/** The rest of the last message under tag that starts with prefix, or null. */
	protected static String last(String tag, String prefix) {
		shadowOf(Looper.getMainLooper()).idle();
		String found = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.startsWith(prefix)) found = item.msg.substring(prefix.length());
		}
		return found;
	}

	/** The message of the last call of this Unity2Android method, or null. */
	protected static String unity(String method) {
		String call = last("Unity", "SdkManager." + method + "(");
		return call == null ? null : call.substring(0, call.length() - 1);
	}

	protected static JSONObject event(String name) throws JSONException {
		return new JSONObject(last("JallaRenPlatform", "track " + name + " "));
	}
}
