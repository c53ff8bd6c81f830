/*
 * Receives the server type and channel id that JuHeSdk read from manifest meta-data.
 */
package com.gartavia.callback;

public interface OnJuHeGetServerIdCallBack {
	void onJuHeGetServerIdSuccess(String serverType, String channelId);
}
