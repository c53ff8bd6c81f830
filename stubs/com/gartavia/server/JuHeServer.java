// Stand-in for the JuHe aggregation server, which can't be reached from here: it logs channel users
// in and records super VIP applications, in memory.
package com.gartavia.server;

import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class JuHeServer {
	private static JuHeServer server;
	private final Map<String, String> userIds = new HashMap<String, String>();
	private final Map<String, JSONObject> superVipApplications = new HashMap<String, JSONObject>();

	public static JuHeServer instance() {
		if (server == null) server = new JuHeServer();
		return server;
	}

	/**
	 * Issues a JuHe user id the first time a channel user logs in, and a fresh token each time.
	 */
	public JSONObject login(String channelId, String channelUserId, String channelUserName) {
		String key = channelId + "/" + channelUserId;
		if (!userIds.containsKey(key)) userIds.put(key, String.valueOf(500001 + userIds.size()));
		Map<String, Object> answer = new HashMap<String, Object>();
		answer.put("code", 0);
		answer.put("msg", "login success");
		answer.put("user_id", userIds.get(key));
		answer.put("user_name", channelId + "_" + channelUserId);
		answer.put("nickname", channelUserName);
		answer.put("token", UUID.randomUUID().toString());
		Log.d("JuHeServer", "login " + key + " -> " + answer);
		return new JSONObject(answer);
	}

	public void applySuperVip(String userId, JSONObject application) {
		Log.d("JuHeServer", "applySuperVip " + userId + " " + application);
		superVipApplications.put(userId, application);
	}

	public boolean hasAppliedSuperVip(String userId) {
		return superVipApplications.containsKey(userId);
	}
}
