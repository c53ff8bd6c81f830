/*
 * Role snapshot for doJuHeSubmitGameData; its strings pass to the channel unchanged, while
 * roleBalance and roleReincarnation travel inside the extension JSON rather than as arguments.
 */
package com.gartavia.utils;

import org.json.JSONObject;

public class JuHeGameData {
	public String roleCreateTime;
	public String roleId;
	public String roleLevel;
	public String roleName;
	public String serverId;
	public String serverName;
	public String roleVip;
	public String rolePower;
	public String roleParty;
	/**
	 * Reaches the channel only as the roleBalance key of the extension.
	 */
	public String roleBalance;
	public String roleReincarnation;
	/**
	 * Optional; when set, JuHeSdk writes roleBalance and roleReincarnation into this same object
	 * before uploading, so those keys replace any of the same name.
	 */
	public JSONObject extendInfo;

	public void setRoleCreateTime(String roleCreateTime) { this.roleCreateTime = roleCreateTime; }
	public void setRoleId(String roleId) { this.roleId = roleId; }
	public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
	public void setRoleName(String roleName) { this.roleName = roleName; }
	public void setServerId(String serverId) { this.serverId = serverId; }
	public void setServerName(String serverName) { this.serverName = serverName; }
	public void setRoleVip(String roleVip) { this.roleVip = roleVip; }
	public void setRolePower(String rolePower) { this.rolePower = rolePower; }
	public void setRoleParty(String roleParty) { this.roleParty = roleParty; }
	public void setRoleBalance(String roleBalance) { this.roleBalance = roleBalance; }
	public void setRoleReincarnation(String roleReincarnation) { this.roleReincarnation = roleReincarnation; }
	public void setExtendInfo(JSONObject extendInfo) { this.extendInfo = extendInfo; }
}
