// Stand-in for the Unity engine's player: what the game would receive is logged under tag "Unity".
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.view.InputEvent;

public class UnityPlayer {
	public UnityPlayer(Context context) {
	}

	public boolean injectEvent(InputEvent event) {
		Log.d("Unity", "injectEvent(" + event + ")");
		return true;
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.d("Unity", gameObject + "." + method + "(" + message + ")");
	}
}
