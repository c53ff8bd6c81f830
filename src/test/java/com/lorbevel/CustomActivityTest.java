package com.lorbevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;

import com.jallaren.model.JallaRenStatus;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CustomActivityTest extends GameHost {
	@Test
	public void startSendsServerTypeToUnityAndInitsTheSdk() {
		CustomActivity activity = launch();
		assertTrue(log("Unity").contains("SdkManager.setCpServerId(global)"));
		assertEquals("velsarel_gp", JallaRenStatus.instance().sdkAppId);
		assertSame(activity, JallaRenStatus.instance().mainActivity);
		System.out.println("ANDROID_ID=" + Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID));
	}
}
