/*
 * Init result; success carries a JSON object holding channel_id and server_type.
 */
package com.gartavia.callback;

import org.json.JSONObject;

public interface OnJuHeInitCallBack {
	void onJuHeInitSuccess(JSONObject jsondata);
	void onJuHeInitFailed(String errorCode, String errorMsg, String errorExt);
}
