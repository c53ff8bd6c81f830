/*
 * Order data for doJuHePay; fields go by position to JallaRenSDK.pay, except cpOrderId and extra,
 * which are packed into one JSON extension string.
 */
package com.gartavia.utils;

public class JuHePayInfo {
	public String productName;
	public String productId;
	/**
	 * Packed with extra as {"cp_order_id":...,"extra":...}, cp_order_id first.
	 */
	public String cpOrderId;
	public String productDesc;
	/**
	 * Passed in the amount position of the channel pay call, as a string such as "0.99".
	 */
	public String productPrice;
	public String productNumber;
	public String extra;
	public String roleId;
	public String roleName;
	public String roleLevel;
	public String serverId;
	public String serverName;

	public void setProductName(String productName) { this.productName = productName; }
	public void setProductId(String productId) { this.productId = productId; }
	public void setCpOrderId(String cpOrderId) { this.cpOrderId = cpOrderId; }
	public void setProductDesc(String productDesc) { this.productDesc = productDesc; }
	public void setProductPrice(String productPrice) { this.productPrice = productPrice; }
	public void setProductNumber(String productNumber) { this.productNumber = productNumber; }
	public void setExtra(String extra) { this.extra = extra; }
	public void setRoleId(String roleId) { this.roleId = roleId; }
	public void setRoleName(String roleName) { this.roleName = roleName; }
	public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
	public void setServerId(String serverId) { this.serverId = serverId; }
	public void setServerName(String serverName) { this.serverName = serverName; }
}
