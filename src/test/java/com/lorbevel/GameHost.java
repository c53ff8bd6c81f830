package com.lorbevel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts CustomActivity as Android would and reads what reached Unity and the JallaRen platform.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHost {
	protected static CustomActivity launch() {
		return Robolectric.buildActivity(CustomActivity.class).setup().get();
	}

	protected static List<String> log(String tag) {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
		return messages;
	}

	protected static String lastLog(String tag) {
		List<String> messages = log(tag);
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}
}
