/*
 * Login result built by JuHeSdk: channel fields come from the channel login, the JuHe fields and
 * code and msg from the JuHe server answer.
 */
package com.gartavia.utils;

public class JuHeUserInfo {
	public String channel_id;
	public String channel_name;
	public String channel_userid;
	/**
	 * 0 on success; a missing code in the server answer also reads as 0.
	 */
	public int code;
	public String msg;
	public String juHe_userid;
	public String juHe_username;
	public String juHe_nickname;
	public String juHe_token;

	public String getChannel_id() { return channel_id; }
	public String getChannel_name() { return channel_name; }
	public String getChannel_userid() { return channel_userid; }
	public int getCode() { return code; }
	public String getMsg() { return msg; }
	public String getJuHe_userid() { return juHe_userid; }
	public String getJuHe_username() { return juHe_username; }
	public String getJuHe_nickname() { return juHe_nickname; }
	public String getJuHe_token() { return juHe_token; }
}
